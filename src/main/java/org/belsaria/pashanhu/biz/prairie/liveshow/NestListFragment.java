/*
 * Web list page under its own toolbar layout that starts loading once the host activity exists.
 * onCreateView inflates the fragment layout instead of calling super.onCreateView, then runs the
 * superclass's createView step. createContainer and findViews supply the inner layout and the
 * console and WebView lookups. Navigation to the list page itself stays in the WebView, and any
 * other URL goes to Nav.open.
 */
package org.belsaria.pashanhu.biz.prairie.liveshow;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.hybrid.h5.JMFWebView;
import org.belsaria.pashanhu.common.hybrid.page.H5Page;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.config.AppConfig;

/**
 * 羊窝列表
 */
public class NestListFragment extends H5Page {

    private final static String NEST_LIST_URL_APPEND = "/static/m/woList.html";

    public static NestListFragment newInstance(String url, boolean canGoBack) {
        NestListFragment fragment = new NestListFragment();
        fragment.setArguments(url, canGoBack);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is assigned before super.createView() is called, and the toolbar is looked up
        // only after that call.
        rootView = inflater.inflate(R.layout.fragment_nest_list, container, false);

        super.createView();

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("羊窝");

        return rootView;
    }

    @Override
    public View createContainer() {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return factory.inflate(R.layout.layout_nest_list, null, false);
    }

    @Override
    protected void findViews() {
        // Same split as the detail page: console views come from the root view, and the WebView
        // comes from the container inflated in createContainer.
        mConsoleView = getRootView().findViewById(R.id.layout_webview_console);
        mConsoleTextView = (TextView) getRootView().findViewById(R.id.tv_webview_console);
        mWebview = (JMFWebView) getContainer().findViewById(R.id.webview);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri currentUri = Uri.parse(url);
        // Clearing the query means links to woList.html with any parameters still count as the
        // list page. A match returns false so the WebView loads it, and otherwise Nav.open's
        // result is returned.
        currentUri = currentUri.buildUpon().clearQuery().build();

        return currentUri.toString().matches(AppConfig.getDomainWithScheme() + NEST_LIST_URL_APPEND)
                ? false
                : Nav.open(getActivity(), url, true);
    }

}
