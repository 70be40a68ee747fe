/*
 * Wraps a HodorWebView in a layout that adds pull-to-refresh, a loading overlay and an error
 * overlay. init() inflates the layout, looks up the four views and registers a load callback on
 * the web view. That callback hides the error view and shows the loading view when a page starts,
 * fades the loading view out when the page finishes, shows the error view on failure, and stops
 * the refresh spinner in both of those cases. A window scroll listener enables pulling only while
 * the page is scrolled to the top. Most public methods simply forward to the inner web view.
 */
package org.belsaria.pashanhu.hybrid.view;

import android.os.Build;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.belsaria.pashanhu.hybrid.R;
import org.belsaria.pashanhu.hybrid.bridge.JsBridge;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.hybrid.proxy.ResourceProxy;

public class AdvancedHodorWebView extends FrameLayout {

    private HodorWebView webCore;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout loadingView;
    private FrameLayout errorView;

    /**
     * Controls only whether onPageStarted shows the loading overlay; it defaults to true.
     */
    private boolean shouldShowLoadingView = true;
    // Added to the window's observer while attached and removed on detach, so a detached view is
    // not kept by the window.
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Pull-to-refresh is enabled only at scroll offset 0. Otherwise a downward swipe on a
            // scrolled page would trigger a reload instead of scrolling.
            setRefreshable(webCore.getScrollY() == 0);
        }
    };

    public AdvancedHodorWebView(@NonNull Context context) {
        this(context, null);
    }

    public AdvancedHodorWebView(@NonNull Context context,
                                @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedHodorWebView(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each constructor ends in init(), so the child views exist before any public method is
        // called.
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdvancedHodorWebView(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer reports scrolls anywhere in the window, and each report re-checks the web
        // view's own offset.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before super runs, while this view is still attached to the
        // window's observer.
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    private void init() {
        // attachToRoot is true, so the inflated views become children of this FrameLayout. The ids
        // looked up below must exist in that layout, or later calls on these fields fail.
        LayoutInflater.from(getContext()).inflate(R.layout.view_advanced_hodor_webview, this, true);
        webCore = (HodorWebView) findViewById(R.id.hodor_web_core);
        errorView = (FrameLayout) findViewById(R.id.hodor_fl_loading_error);
        loadingView = (FrameLayout) findViewById(R.id.hodor_fl_loading_container);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.hodor_refresh_layout);

        increaseTriggerStartOffset(refreshLayout);


        // This internal callback only drives the overlays. It returns false for
        // shouldOverrideUrlLoading, so it never takes over navigation.
        webCore.addLoadCallback(new HodorLoadCallback() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // The error overlay is cleared at start so a previous failure does not stay on
                // screen over the new page.
                showErrorView(false);
                if (shouldShowLoadingView) {
                    showLoadingView(true, false);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The loading view fades out and the spinner stops, which ends a pull-to-refresh.
                showLoadingView(false, true);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageError(WebView webView, String url, String description) {
                // The spinner is stopped here as well, so a failed refresh does not keep spinning.
                showErrorView(true);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onConsole(String message) {

            }
        });

        // 执行刷新动作
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull always reloads from the server, even when the page's current state was
            // changed by script.
            @Override
            public void onRefresh() {
                // 无论当前页面是否通过ajax改变的状态, 执行刷新必须重新请求服务器
                refresh();
            }
        });
    }

    public void enableLoadingView(boolean enable) {
        this.shouldShowLoadingView = enable;
    }

    public HodorWebView getWebCore() {
        return webCore;
    }

    /**
     * 刷新页面, 用于未发生错误的页面
     */
    public void refresh() {
        // Runs location.reload(true) inside the current page via a javascript: URL, so the page's
        // current location is reloaded.
        webCore.loadUrl("javascript:window.location.reload(true)");
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void setRefreshable(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    public void addLoadCallback(HodorLoadCallback loadCallback) {
        webCore.addLoadCallback(loadCallback);
    }

    /**
     * Showing is immediate. Hiding does nothing unless the overlay is currently visible. When
     * animated, the overlay fades to 0 over the system short animation time, becomes GONE and has
     * its alpha reset to 1 so the next show is opaque, while the web view fades in from 0 to 1.
     */
    public void showLoadingView(boolean show, boolean animate) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (loadingView.getVisibility() == View.VISIBLE) {
                if (animate) {
                    int mShortAnimationDuration = getContext().getResources().getInteger(
                            android.R.integer.config_shortAnimTime);
                    loadingView.animate()
                            .alpha(0f)
                            .setDuration(mShortAnimationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    loadingView.setVisibility(GONE);
                                    loadingView.setAlpha(1f);
                                }
                            });

                    webCore.setAlpha(0f);
                    webCore.animate()
                            .alpha(1f)
                            .setDuration(mShortAnimationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    webCore.setVisibility(View.VISIBLE);
                                    super.onAnimationStart(animation);
                                }
                            });
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showErrorView(boolean show) {
        errorView.setVisibility(show ? View.VISIBLE : GONE);
    }

    /**
     * Replaces the error container's contents, so only the given view remains inside it.
     */
    public void setErrorView(View errorView) {
        this.errorView.removeAllViews();
        this.errorView.addView(errorView);
    }

    /**
     * Replaces the loading container's contents in the same way.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView.removeAllViews();
        this.loadingView.addView(loadingView);
    }

    public void loadUrl(String url) {
        webCore.loadUrl(url);
    }

    public String getUrl() {
        return getWebCore().getUrl();
    }

    public String getOriginalUrl() {
        return getWebCore().getOriginalUrl();
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void loadScript(String jsBody) {
        webCore.loadScript(jsBody);
    }

    public String getTitle() {
        return webCore.getTitle();
    }

    public void call(String targetHandler, String data, JsBridge.JSReturnCallback returnCallback) {
        webCore.call(targetHandler, data, returnCallback);
    }

    public void registerHandler(String handlerName, JsBridge.WVJBHandler handler) {
        webCore.registerHandler(handlerName, handler);
    }

    public void registerBridgeModule(Class<? extends JsBridgeModule> moduleClass) {
        webCore.registerBridgeModule(moduleClass);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        webCore.onActivityResult(requestCode, resultCode, data);
    }

    public void setResourceProxy(ResourceProxy resourceProxy) {
        webCore.setResourceProxy(resourceProxy);
    }

    public void setWebChromeClient(WebChromeClient chromeClient) {
        webCore.setWebChromeClient(chromeClient);
    }

    /**
     * Uses reflection to set SwipeRefreshLayout's private mTouchSlop to ten times the system
     * scaled slop, so a drag must travel that much further before a refresh starts; for example, a
     * slop of 8 px becomes 80 px. If the field is missing or cannot be written, the error is
     * printed and the default slop stays.
     */
    private void increaseTriggerStartOffset(SwipeRefreshLayout refreshLayout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mTouchSlop");
            f.setAccessible(true);
            f.setInt(refreshLayout, ViewConfiguration.get(getContext()).getScaledTouchSlop() * 10);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
