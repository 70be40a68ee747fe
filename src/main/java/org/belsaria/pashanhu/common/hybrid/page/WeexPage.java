/*
 * Dynamic page variant in which init, refresh, load and both load callbacks do nothing and
 * createContainer returns null.
 */
package org.belsaria.pashanhu.common.hybrid.page;

import android.view.View;

public class WeexPage extends AbstractDynamicPage {

    @Override
    protected void init() {

    }

    @Override
    public View createContainer() {
        return null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void load() {

    }

    @Override
    public void onSuccess(String url, Object obj) {

    }

    @Override
    public void onFailure(String url, String message) {

    }
}
