/*
 * Button that, on click, runs a registered callback or otherwise navigates to its stored URL
 * through Nav. The URL comes from the url XML attribute or setTargetUrl. Every constructor calls
 * init, which installs the click listener that reads both fields at click time.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import im.ycz.zrouter.Nav;

/**
 * Auto parse url link in ZRouter
 */
public class URLButton extends AppCompatButton {

    private String mUrl;

    /**
     * When non-null, this callback takes precedence over the URL.
     */
    private OnActionClickCallback callback;
    /**
     * This constructor has no attributes, so mUrl stays null until setTargetUrl is called.
     */
    public URLButton(Context context) {
        super(context);
        init();
    }

    public URLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.URLButton, 0, 0);
        mUrl = ta.getString(R.styleable.URLButton_url);
        ta.recycle();
        init();
    }

    public URLButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.URLButton, defStyleAttr, 0);
        mUrl = ta.getString(R.styleable.URLButton_url);
        ta.recycle();
        init();
    }

    private void init() {
        // A later setOnClickListener call replaces this listener and ends both the callback and
        // the URL handling.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set callback makes the URL ignored. With no callback, a null or empty URL
                // makes the click do nothing.
                if (callback != null) {
                    callback.onClick();
                } else if (!TextUtils.isEmpty(mUrl)) {
                    Nav.from(getContext()).to(mUrl);
                }
            }
        });
    }

    public void setActionCallback(OnActionClickCallback callback) {
        this.callback = callback;
    }

    public void setTargetUrl(String url) {
        this.mUrl = url;
    }

    public String getTargetUrl() {
        return mUrl;
    }

    public interface OnActionClickCallback {
        void onClick();
    }
}
