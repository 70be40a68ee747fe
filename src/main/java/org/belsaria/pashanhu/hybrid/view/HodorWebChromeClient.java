/*
 * Progress updates go on to the view when it is a HodorWebView, and a page's file request opens
 * the system picker. At most one page callback waits at a time, held in mFilePathCallback between
 * onShowFileChooser and onActivityResult. The host Activity must forward its results to
 * onActivityResult, or the page never gets its files.
 */
package org.belsaria.pashanhu.hybrid.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of {@link HodorWebView}: forwards load progress to the web view's load callbacks
 * and serves &lt;input type="file"&gt; with the system picker; the pick comes back through
 * {@link #onActivityResult(int, int, Intent)}.
 */
public class HodorWebChromeClient extends WebChromeClient {

    public static final int REQUEST_CODE_FILE_CHOOSER = 0x4844;

    private final Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    public HodorWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (view instanceof HodorWebView) {
            ((HodorWebView) view).onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier request is answered with null, so that request
        // ends as cancelled before the new one is held.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // With no callback held, returning false tells the web view that no chooser was shown.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled pick. The callback is cleared afterwards, so each
        // request is answered once.
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
        mFilePathCallback = null;
    }
}
