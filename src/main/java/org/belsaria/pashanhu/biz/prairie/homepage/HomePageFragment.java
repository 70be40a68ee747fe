/*
 * Web page fragment that starts loading as soon as the host activity exists. It keeps the portal
 * page itself inside the WebView and sends every other link to Nav.open.
 */
package org.belsaria.pashanhu.biz.prairie.homepage;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import org.belsaria.pashanhu.common.hybrid.page.H5Page;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.config.AppConfig;

public class HomePageFragment extends H5Page {

    private final static String HOME_PAGE_URL_APPEND = "/static/m/portal/index.html";

    public static HomePageFragment newInstance(String url, boolean canGoBack) {
        HomePageFragment fragment = new HomePageFragment();
        fragment.setArguments(url, canGoBack);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri currentUri = Uri.parse(url);
        // Dropping the query lets links to the portal page with any parameters, such as ?tab=2,
        // still compare equal to the fixed address.
        currentUri = currentUri.buildUpon().clearQuery().build();

        // matches needs the whole string to fit the domain plus path. Returning false lets the
        // WebView load the URL, and otherwise Nav.open's result decides whether the load counts as
        // handled.
        return currentUri.toString().matches(AppConfig.getDomainWithScheme() + HOME_PAGE_URL_APPEND)
                ? false
                : Nav.open(getActivity(), url, true);
    }

}
