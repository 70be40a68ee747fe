/*
 * Web page fragment for the teaching list that keeps that one page inside its own web view and
 * sends every other link to the app's navigator. Query strings are dropped before the comparison,
 * so query parameters on the list URL still count as the list page.
 */
package org.belsaria.pashanhu.biz.prairie.teach;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import org.belsaria.pashanhu.common.hybrid.page.H5Page;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.config.AppConfig;

public class TeachListFragment extends H5Page {

    private static final String TEACH_LIST_URL_APPEND = "/static/m/teaching.html";

    public static TeachListFragment newInstance(String url, boolean isStandAlone) {
        TeachListFragment fragment = new TeachListFragment();
        fragment.setArguments(url, isStandAlone);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onRefresh();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A link to the list URL with "?page=2" added is reduced to the bare list URL, and
        // returning false lets the WebView load it itself.
        String  urlWithoutQuery = Uri.parse(url).buildUpon().clearQuery().toString();
        if (urlWithoutQuery.matches(AppConfig.getDomainWithScheme() + TEACH_LIST_URL_APPEND)) {
            return false;
        }

        // Whatever Nav.open returns is passed on, and a false result would leave the link for the
        // WebView to load.
        return Nav.open(getActivity(), url, true);
    }
}
