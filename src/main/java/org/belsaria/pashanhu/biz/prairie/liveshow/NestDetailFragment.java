/*
 * Web detail page with a publish button. It supplies its own container layout and looks up the
 * console views and the WebView itself. Clicking the button starts PublishActivity with the
 * topic-publishing fragment and an owner type and id taken from the page URL's query string. Those
 * values are read at click time, not when the page opens.
 */
package org.belsaria.pashanhu.biz.prairie.liveshow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.publish.PublishActivity;
import org.belsaria.pashanhu.biz.publish.PublishTopicFragment;
import org.belsaria.pashanhu.common.hybrid.h5.JMFWebView;
import org.belsaria.pashanhu.common.hybrid.page.H5Page;

/**
 * 羊窝详情
 */
public class NestDetailFragment extends H5Page {

    private FrameLayout mPublishLayout;

    public static NestDetailFragment newInstance(String url, boolean canGoBack) {
        NestDetailFragment fragment = new NestDetailFragment();
        fragment.setArguments(url, canGoBack);
        return fragment;
    }


    @Override
    public View createContainer() {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and attachToRoot false, so the view is returned unattached.
        return factory.inflate(R.layout.layout_nest_detail, null, false);
    }

    @Override
    protected void findViews() {
        // Console views come from the root view, while the WebView is looked up inside the
        // container built by createContainer.
        mConsoleView = getRootView().findViewById(R.id.layout_webview_console);
        mConsoleTextView = (TextView) getRootView().findViewById(R.id.tv_webview_console);
        mWebview = (JMFWebView) getContainer().findViewById(R.id.webview);

        mPublishLayout = (FrameLayout) getRootView().findViewById(R.id.publish);
        mPublishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PublishActivity.class);
                intent.putExtra("fragment", PublishTopicFragment.class.getName());
                intent.putExtra("owner_type", getDetailType());
                intent.putExtra("owner_id", getDetailId());
                startActivity(intent);
            }
        });
    }

    /**
     * A missing id parameter becomes an empty string rather than null.
     */
    private String getDetailId() {
        String url = getURL();
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");
        if (id == null) {
            id = "";
        }
        return id;
    }

    /**
     * A missing type falls back to circle, and the result is lowercased: for a URL ending
     * ?id=7&type=Topic, the extras are owner_type topic and owner_id 7.
     */
    private String getDetailType() {
        String url = getURL();
        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        if (type == null) {
            type = "circle";
        }
        return type.toLowerCase();
    }
}
