/*
 * Shows web content in a JMFWebView inside the dynamic page container and exposes download
 * features to the page's JavaScript through the bridge. createContainer builds the WebView, and
 * findViews reads it back through getContainer. init, run from onViewCreated, wires the page
 * callback, the scroll listener, the JMFBus subscription and the bridge handlers. Page-finish
 * callbacks drive the first crossfade away from the spinner and stop the refresh indicator. While
 * the fragment is resumed it observes FileDownloadSystem and pushes each status change to the
 * page; onDestroy detaches and destroys the WebView and leaves the bus.
 */
package org.belsaria.pashanhu.common.hybrid.page;

import android.app.DownloadManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.HomeActivity;
import org.belsaria.pashanhu.biz.pdf.PdfViewerActivity;
import org.belsaria.pashanhu.common.analytics.UmengShare;
import org.belsaria.pashanhu.common.download.FileDownloadSystem;
import org.belsaria.pashanhu.common.hybrid.h5.HybridWebView;
import org.belsaria.pashanhu.common.hybrid.h5.JMFWebView;
import org.belsaria.pashanhu.common.hybrid.h5.WebViewJavascriptBridge;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Page extends AbstractDynamicPage implements SwipeRefreshLayout.OnRefreshListener,
        HybridWebView.Callback, ViewTreeObserver.OnScrollChangedListener, FileDownloadSystem.FileDownloadObserver {

    public static final String TAG = H5Page.class.getName();

    /**
     * Stays true until the first finished page after init, so onSuccess crossfades only once.
     */
    protected boolean firstLoaded = true;
    protected JMFWebView mWebview;
    protected View mConsoleView;
    protected TextView mConsoleTextView;

    /**
     * Hands the URL and standalone flag to the base class's setArguments.
     */
    public static H5Page newInstance(String url, boolean standalone) {

        H5Page fragment = new H5Page();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @Override
    protected void init() {
        // findViews must run first because it sets mWebview, which every following step uses.
        findViews();
        mWebview.init(getActivity());

        mWebview.setCallback(this);
        mWebview.getViewTreeObserver().addOnScrollChangedListener(this);

        firstLoaded = true;

        // Registering routes posted H5Event objects to answerAvailable; onDestroy unregisters.
        JMFBus.get().register(this);

        registerDownloadJsMethod();
    }

    protected void findViews() {
        mConsoleView = getRootView().findViewById(R.id.layout_webview_console);
        mConsoleTextView = (TextView) getRootView().findViewById(R.id.tv_webview_console);
        // The container built by createContainer is this WebView, so the cast holds for this
        // class.
        mWebview = (JMFWebView) getContainer();
    }

    @Subscribe
    public void answerAvailable(JMFWebView.H5Event event) {
        // Ignores null events and updates the title only while a listener is attached.
        if (event != null && mListener != null) {
            mListener.setPageTitle(event.title);
        }
    }

    @Override
    public View createContainer() {
        return new JMFWebView(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getURL() {
        // Appends isApp=1 to the base URL; for example, p?a=1 becomes p?a=1&isApp=1. An isApp
        // already present is not removed, so it would then appear twice.
        String url = super.getURL();
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("isApp", "1")
                .build().toString();
    }

    @Override
    public void load() {
        Log.v("DEBUG", "load:" + getURL());
        mWebview.loadUrl(getURL());
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is cleared later, when the reloaded page finishes and onSuccess
        // runs.
        mWebview.refresh();
    }

    @Override
    public void onSuccess(String url, Object obj) {
        // 第一次打开加载进度条
        if (firstLoaded) {
            crossfade();
            firstLoaded = false;
        }
        // Runs on every finished page and stops a pull-to-refresh or menu-started refresh
        // indicator.
        setRefreshing(false);
    }

    @Override
    public void onFailure(String url, String message) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_h5_container, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            // Item id 1024 toggles the console panel that onConsole writes into.
            case 1024:
                mConsoleView.setVisibility(
                        mConsoleView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                consumed = true;
                break;
            case R.id.action_share: {
                // Shares the page address without the isApp marker, titled with the WebView's
                // current page title.
                String shareLink = buildShareLink(getURL());
                String title = mWebview.getTitle();
                UmengShare.shareUrl(getActivity(), title, shareLink);
                consumed = true;
                break;
            }
            case R.id.action_back_home:
                Intent intent = new Intent(getContext(), HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the home screen as a fresh task and
                // clears the back stack; finishing the current activity is skipped if the fragment
                // is already detached.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                consumed = true;
                break;
            case R.id.action_refresh:
                // Goes through setRefreshing so the reload runs and the indicator shows.
                setRefreshing(true);
                consumed = true;
                break;
            case R.id.action_copy_link: {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the WebView's current URL, which can differ from getURL after in-page
                // navigation and still carries isApp.
                ClipData clip = ClipData.newPlainText("link", mWebview.getUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "链接已复制", Toast.LENGTH_SHORT).show();
                consumed = true;
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Rebuilds the query without isApp. Each key is visited once and keeps only its first value;
     * for example, p?a=1&isApp=1&a=2 becomes p?a=1. appendQueryParameter encodes the values again.
     */
    private String buildShareLink(String url) {
        Uri uri = Uri.parse(url);
        Set<String> keys = uri.getQueryParameterNames();

        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : keys) {
            if (key.equals("isApp"))
                continue;
            String value = uri.getQueryParameter(key);
            builder.appendQueryParameter(key, value);
        }

        return builder.build().toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the WebView's bridge after the base class has handled it.
        mWebview.getBridge().onActivityResult(requestCode, resultCode, data);
    }

    public HybridWebView getWebView() {
        return mWebview;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Page callbacks can arrive after the fragment is detached, when the getResources call in
        // crossfade would fail, so they are ignored then.
        if (isAdded()) {
            if (mListener != null) {
                mListener.setPageTitle(webView.getTitle());
            }
            onSuccess(url, null);
        }
    }

    @Override
    public void onConsole(String string) {
        // Each console message becomes one line in the panel toggled by menu item 1024.
        mConsoleTextView.append(string + "\n");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Nav.open decides the navigation; a true result tells the WebView not to load the URL
        // itself.
        return Nav.open(getActivity(), url, true);
    }

    @Override
    public void onScrollChanged() {
        // Pull-to-refresh is enabled only at the very top, so dragging down in a scrolled page
        // scrolls the page instead of refreshing.
        if (mWebview.getScrollY() == 0) {
            mRefreshLayout.setEnabled(true);
        } else {
            mRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Removed while the view is still attached, so it leaves the window's observer; init()
        // adds it again when the view is recreated.
        if (mWebview != null) {
            mWebview.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before removeAllViews and destroy. The field is
        // then nulled, which makes onDownloadStatusChanged skip its push.
        if (mWebview != null) {
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.removeAllViews();
            mWebview.destroy();
            mWebview = null;
        }
        // Balances the registration made in init.
        JMFBus.get().unregister(this);
        super.onDestroy();
    }

    public boolean onBack() {
        boolean backed;
        // Returns false when the WebView steps back in its own history, and true when it has no
        // history, so the caller handles the back press.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
            backed = false;
        } else {
            backed = true;
        }

        return backed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause follow the fragment's lifecycle; the download observer is
        // likewise registered only while the fragment is resumed, so progress pushes stop while it
        // is paused.
        mWebview.onResume();

        // 注册下载状态监听
        FileDownloadSystem.getInstance().registerObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebview.onPause();

        // 反注册下载状态监听
        FileDownloadSystem.getInstance().unregisterObserver(this);
    }

    /**
     * Each handler is looked up by the exact name the page's JavaScript passes to the bridge.
     */
    private void registerDownloadJsMethod() {
        mWebview.registerHandler("download.start", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {

                try {
                    // Every field is required: a missing key or a payload that is not JSON throws
                    // JSONException, and the page then receives {"success":false}.
                    JSONObject param = new JSONObject(data);
                    FileDownloadSystem.FileLocal request = new FileDownloadSystem.FileLocal();
                    request.resource_id = param.getString("id");
                    request.title = param.getString("title");
                    request.type = param.getString("type");
                    request.total_size = param.getInt("size");
                    request.url = param.getString("url");

                    // 开始下载
                    FileDownloadSystem.getInstance().startDownload(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsCallback.callback("{\"success\":false}");
                }
            }
        });
        mWebview.registerHandler("resouce.hasDownload", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                // All locally known files are fetched first, then filtered down to the ids the
                // page asked about.
                List<FileDownloadSystem.FileLocal> list =
                        FileDownloadSystem.getInstance().getLocalFiles();
                List<String> queryIds  = new ArrayList<>();


                try {
                    JSONObject query = new JSONObject(data);
                    JSONArray queryJArray = query.getJSONArray("ids");
                    // Each element is read through toString, so numeric ids work too, and empty
                    // strings are dropped. If parsing fails, the ids read so far are kept and a
                    // reply with success true is still sent.
                    for (int i = 0; i < queryJArray.length(); i++) {
                        String id = queryJArray.get(i).toString();
                        if (id != null && id.length() > 0) {
                            queryIds.add(id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jArray = new JSONArray();
                for (FileDownloadSystem.FileLocal file : list) {
                    boolean bMatch = false;
                    // Linear scan of the requested ids for each local file; files the page did not
                    // ask about are left out of the reply.
                    for (String id : queryIds) {
                        if (id.equals(file.resource_id)) {
                            bMatch = true;
                            break;
                        }
                    }
                    if (!bMatch) {
                        continue;
                    }

                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("id", file.resource_id);
                        // Codes sent to the page: 2 for finished, -1 for failed, 1 for any other
                        // download state, and 0 when the file is missing on disk.
                        int code = 1;
                        if (file.status == DownloadManager.STATUS_SUCCESSFUL) {
                            code = 2;
                        }
                        else if (file.status == DownloadManager.STATUS_FAILED) {
                            code = -1; // 失败
                        }

                        File f = new File(file.path);
                        // A missing file overrides the download state, so a finished download
                        // deleted from storage is reported as 0, not 2.
                        if (!f.exists())
                        {
                            code = 0; // 未下载
                            // 本地文件已被删除，清理数据库记录
                            FileDownloadSystem.getInstance().deleteFile(file, null);
                        }

                        jObject.put("status", code);
                        jArray.put(jObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject param = new JSONObject();
                try {
                    param.put("success", true);
                    param.put("data", jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(getClass().getName(), "resouce.hasDownload:" + param.toString());

                // The reply always carries success true; data lists only the requested ids that
                // have a local record.
                jsCallback.callback(param.toString());
            }
        });
        mWebview.registerHandler("resouce.delete", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {

            }
        });

        mWebview.registerHandler("space.available", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {

            }
        });
        mWebview.registerHandler("resouce.open", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {

                // Without an id in the payload, resourceId stays null and no record can match, so
                // nothing happens.
                String resourceId = null;
                try {
                    JSONObject param = new JSONObject(data);
                    resourceId = param.getString("id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String finalResourceId = resourceId;
                // The records arrive through the callback, and the PDF viewer is started through
                // runOnUiThread.
                FileDownloadSystem.getInstance().postQuery(new FileDownloadSystem.QueryCallback() {
                    @Override
                    public void queryCallback(List<FileDownloadSystem.FileLocal> list) {
                        // A missing path, a missing file or a PDF that opens stops the scan. An
                        // unsupported type moves on to any further record with the same id.
                        for (final FileDownloadSystem.FileLocal item : list) {
                            if (item.resource_id.equals(finalResourceId)) {
                                final String path = item.path;
                                if (path == null || path.length() == 0) {
                                    Toast.makeText(  H5Page.this.getContext(), "未找到本地资源文件！！", Toast.LENGTH_LONG).show();
                                    break;
                                }
                                File file = new File(path);
                                if (!file.exists()) {
                                    Toast.makeText(H5Page.this.getContext(), "未找到本地资源文件！！", Toast.LENGTH_LONG).show();
                                    break;
                                }

                                String type = item.type;
                                if (TextUtils.isEmpty(type)) {
                                    // Falls back to the file extension; for example, /x/report.pdf
                                    // gives pdf, and a path without a dot yields the whole path.
                                    // The check below is case-sensitive, so PDF is reported as
                                    // unsupported.
                                    type = path.substring(path.lastIndexOf(".") + 1);
                                }

                                if (!TextUtils.isEmpty(type) && type.equals("pdf")) {
                                    H5Page.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The stored path itself is parsed into the Uri given
                                            // to the viewer, and the record's title goes along as
                                            // an extra.
                                            Uri uri = Uri.parse(path);
                                            Intent pdfIntent = new Intent(H5Page.this.getContext(), PdfViewerActivity.class);
                                            pdfIntent.setData(uri);
                                            pdfIntent.putExtra("title", item.title);
                                            startActivity(pdfIntent);
                                        }
                                    });
                                    break;
                                }
                                else {
                                    Toast.makeText(  H5Page.this.getContext(), "不支持的文件格式！！", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Pushes every file in the changed list, not only the ids the page asked about. It uses the
     * same status codes as resouce.hasDownload but does not check whether the file exists, and
     * adds the total and downloaded sizes. The push is skipped once onDestroy has nulled mWebview.
     */
    @Override
    public void onDownloadStatusChanged(List<FileDownloadSystem.FileLocal> list) {
        // 通知下载进度变化

        if (mWebview != null) {

            JSONArray jArray = new JSONArray();
            for (FileDownloadSystem.FileLocal file : list) {
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("id", file.resource_id);

                    int code = 1;
                    if (file.status == DownloadManager.STATUS_SUCCESSFUL) {
                        code = 2;
                    }
                    else if (file.status == DownloadManager.STATUS_FAILED) {
                        code = -1; // 失败
                    }

                    jObject.put("status", code);
                    jObject.put("total", file.total_size);
                    jObject.put("download", file.download_size);
                    jArray.put(jObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject param = new JSONObject();
            try {
                param.put("success", true);
                param.put("data", jArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(getClass().getName(), "onDownloadStatusChanged,param:" + param.toString());

            // Replies from the page's download.progress handler are not used.
            mWebview.callHandler("download.progress", param.toString(), new WebViewJavascriptBridge.WVJBResponseCallback() {
                @Override
                public void callback(int value) {

                }

                @Override
                public void callback(String data) {

                }

                @Override
                public void callback(boolean value) {

                }
            });
        }
    }



    public interface IActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
