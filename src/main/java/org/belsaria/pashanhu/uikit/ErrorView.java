/*
 * Shows an error state made of an image, a message and an action button, each hidden when its
 * input is empty or zero. By default the button opens the stored targetUrl through Nav. The second
 * show overload and setAction both replace the button's click listener, so whichever ran last
 * decides what a tap does.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.ycz.zrouter.Nav;

public class ErrorView extends LinearLayout {
    private ImageView mErrorImageV;
    private TextView mErrorTv;
    private StylishButton mActionButton;

    private String targetUrl;
    /**
     * Does nothing when targetUrl is null or empty, so a button shown without a URL does nothing
     * on tap.
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(targetUrl)) {
                Nav.from(getContext()).to(targetUrl, true);
            }
        }
    };

    public ErrorView(Context context) {
        super(context);
        init();
    }

    public ErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.uikit_layout_error_view, this, true);
        mErrorImageV = findViewById(R.id.iv_error_image);
        mErrorTv = findViewById(R.id.tv_error_message);
        mActionButton = findViewById(R.id.btn_error_action);
        mActionButton.setOnClickListener(listener);
    }

    public void setMessage(String text) {
        // Empty or null text hides the message rather than showing an empty line.
        if (!TextUtils.isEmpty(text)) {
            mErrorTv.setText(text);
            mErrorTv.setVisibility(VISIBLE);
        } else {
            mErrorTv.setVisibility(GONE);
        }
    }

    public void setErrorImage(Drawable drawable) {
        mErrorImageV.setImageDrawable(drawable);
    }

    public void setErrorImage(@DrawableRes int resId) {
        mErrorImageV.setImageResource(resId);
    }

    public void setErrorImage(Bitmap bitmap) {
        mErrorImageV.setImageBitmap(bitmap);
    }

    /**
     * Reattaches the URL listener, which undoes any listener set by the second show overload. The
     * button shows only when show is true, whatever the text.
     */
    public void setAction(String text, String targetUrl, boolean show) {
        mActionButton.setText(text);
        mActionButton.setVisibility(show ? VISIBLE : GONE);
        this.targetUrl = targetUrl;
        mActionButton.setOnClickListener(listener);
    }

    public void show(@DrawableRes int resId, String message, String actionText, String targetUrl) {
        // Visibility is set for all three parts first. Content is then written only for non-empty
        // inputs, so a hidden part keeps its old image or text.
        mErrorImageV.setVisibility(resId == 0 ? GONE : View.VISIBLE);
        mErrorTv.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        mActionButton.setVisibility(TextUtils.isEmpty(actionText) ? GONE : View.VISIBLE);

        if (resId != 0) {
            mErrorImageV.setImageResource(resId);
        }

        if (!TextUtils.isEmpty(message)) {
            mErrorTv.setText(message);
        }

        // With empty actionText the button is hidden and targetUrl keeps its previous value.
        if (!TextUtils.isEmpty(actionText)) {
            mActionButton.setText(actionText);
            this.targetUrl = targetUrl;
        }
        setVisibility(VISIBLE);
    }

    /**
     * Works like the URL overload, except that the given listener replaces the button's URL
     * listener until setAction attaches it again. The listener is only set when actionText is
     * non-empty.
     */
    public void show(@DrawableRes int resId, String message, String actionText, OnClickListener actionClickListener) {
        mErrorImageV.setVisibility(resId == 0 ? GONE : View.VISIBLE);
        mErrorTv.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        mActionButton.setVisibility(TextUtils.isEmpty(actionText) ? GONE : View.VISIBLE);

        if (resId != 0) {
            mErrorImageV.setImageResource(resId);
        }

        if (!TextUtils.isEmpty(message)) {
            mErrorTv.setText(message);
        }

        if (!TextUtils.isEmpty(actionText)) {
            mActionButton.setText(actionText);
            this.targetUrl = targetUrl;
            mActionButton.setOnClickListener(actionClickListener);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
