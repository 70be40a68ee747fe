/*
 * Wraps the hybrid web view used by app pages: the constructor registers it on the event bus, adds
 * the app version to the user agent, installs the shared resource proxy, the loading view and the
 * bridge modules, and makes the view its own load callback. Page-level JS handlers are added later
 * through attach, and they let the page script drive the owning HybridPage's title, menus,
 * refresh, pagers and tabs. Each finished load injects the JS bridge script, and a failed load
 * shows an error view with a retry. Links are routed through Nav, and bus broadcasts are passed
 * into the page as onEventReceived calls.
 */
package org.belsaria.pashanhu.common.hybrid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.otto.Subscribe;

import im.ycz.zrouter.Nav;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.hybrid.entity.BottomTabItem;
import org.belsaria.pashanhu.common.hybrid.entity.Broadcast;
import org.belsaria.pashanhu.common.hybrid.entity.EnhancedPagerConfig;
import org.belsaria.pashanhu.common.hybrid.entity.MenuItem;
import org.belsaria.pashanhu.common.hybrid.entity.PagerConfig;
import org.belsaria.pashanhu.common.hybrid.module.AnalyzeBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.DeviceBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.FileBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.LocationBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.NetBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.ShareBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.StorageBridgeModule;
import org.belsaria.pashanhu.common.hybrid.module.UIBridgeModule;
import org.belsaria.pashanhu.common.utils.JMFUrlHelper;
import org.belsaria.pashanhu.common.utils.OnInterceptHorizontalSwipingListener;
import org.belsaria.pashanhu.hybrid.Hodor;
import org.belsaria.pashanhu.hybrid.bridge.JsBridge;
import org.belsaria.pashanhu.hybrid.proxy.ResourceProxy;
import org.belsaria.pashanhu.hybrid.view.AdvancedHodorWebView;
import org.belsaria.pashanhu.hybrid.view.HodorLoadCallback;
import org.belsaria.pashanhu.uikit.ErrorView;

public class JMFWebView extends AdvancedHodorWebView implements OnInterceptHorizontalSwipingListener, HodorLoadCallback {

    /**
     * Set when the page calls interceptBackButton; no code in this class clears it, so once set it
     * stays true for the life of the view.
     */
    private boolean shouldInterceptNavBack = false;

    /**
     * Guards against double registration: the constructor registers at once, so the first
     * onAttachedToWindow skips it, and detach unregisters only when registered.
     */
    private boolean isBusRegistered = false;

    public JMFWebView(Context context) {
        this(context, null);
    }

    public JMFWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Bridge modules are registered after the global modules are
     * injected into the web core. Remote content debugging is turned on only on KitKat or later
     * and only when the app is built debuggable.
     */
    public JMFWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        JMFBus.get().register(this);
        isBusRegistered = true;
        // For example, version code 42 turns an agent "X" into "X;jmfapp_android@42".
        getWebCore().setUserAgent(getWebCore().getUserAgent() + ";jmfapp_android@" + Globals.getVersionCode());
        setResourceProxy(JMFResourceProxy.getInstance());
        setLoadingView(new JMFLoadingIndicator(getContext()));
        getWebCore().setScrollbarFadingEnabled(false);
        getWebCore().setVerticalScrollBarEnabled(false);
        getWebCore().requestDisallowInterceptTouchEvent(true);
        addLoadCallback(this);

        Hodor.getInstance().injectGlobalBridgeModules(getWebCore());
        registerBridgeModule(AnalyzeBridgeModule.class);
        registerBridgeModule(DeviceBridgeModule.class);
        registerBridgeModule(ShareBridgeModule.class);
        registerBridgeModule(StorageBridgeModule.class);
        registerBridgeModule(UIBridgeModule.class);
        registerBridgeModule(FileBridgeModule.class);
        registerBridgeModule(LocationBridgeModule.class);
        registerBridgeModule(NetBridgeModule.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Only URLs whose host equals the main domain are tagged: randomId (0 to 999) is added unless
     * it is already present, and isApp=1 unless that is present. Existing parameters are kept, so
     * ?x=1 becomes ?x=1&randomId=537&isApp=1. URLs on other hosts load unchanged.
     */
    @Override
    public void loadUrl(String url) {
        Uri originalUri = Uri.parse(url);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (JMFEnvironment.getDomain().equals(originalUri.getHost())) {
            if (!originalUri.getQueryParameterNames().contains("randomId")) {
                builder = builder.appendQueryParameter("randomId", String.valueOf(new Random().nextInt(1000)));
            }
            if (!originalUri.getQueryParameterNames().contains("isApp")) {
                builder.appendQueryParameter("isApp", "1");
            }
        }
        super.loadUrl(builder.toString());
    }

    /**
     * The page-level handlers below are registered only here, bound to the given HybridPage.
     */
    public void attach(HybridPage hybridPage) {
        registerAdditionalJsApis(hybridPage);
    }

    private void registerAdditionalJsApis(HybridPage hybridPage) {
        // Accepts either a plain title or, when the data contains a '{', a JSON object whose title
        // field is used; both Home and {"title":"Home"} set Home.
        registerHandler("setTitle", (data, responseCallback) -> {
            String title = data;
            if (data.contains("{")) {
                title = JSON.parseObject(data).getString("title");
            }
            hybridPage.setTitle(title);
        });
        registerHandler("showTitlebar", (data, nativeReturnCallback) -> hybridPage.showTitleBar());
        registerHandler("hideTitlebar", (data, nativeReturnCallback) -> hybridPage.hideTitleBar());
        registerHandler("showMenuItems", (data, nativeReturnCallback) -> {
            JSONArray menusJsonArray = JSON.parseObject(data).getJSONArray("menuList");
            hybridPage.showBuiltinMenuItems(menusJsonArray);
        });
        registerHandler("setMenuItems", (data, nativeReturnCallback) -> {
            // menuList is serialized again and parsed into typed MenuItem objects, whereas
            // showMenuItems passes the raw JSON array on.
            List<MenuItem> menuItems = JSON.parseArray(JSON.parseObject(data).getJSONArray("menuList").toJSONString(), MenuItem.class);
            hybridPage.setMenuItems(menuItems);
        });
        registerHandler("hideMenu", (data, nativeReturnCallback) -> hybridPage.getAppBar().getToolbar().getMenu().clear());
        registerHandler("showKeyboard", (data, nativeReturnCallback) -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
        });
        registerHandler("setRefreshable", (data, nativeReturnCallback) -> {
            // getBoolean gives a Boolean that is unboxed here, so the data must carry an enable
            // field.
            boolean enable = JSON.parseObject(data).getBoolean("enable");
            setRefreshable(enable);
        });
        registerHandler("hideLoadingIndicator", (data, nativeReturnCallback) -> showLoadingView(false, true));
        registerHandler("showPager", (data, nativeReturnCallback) -> {
            PagerConfig config = JSON.parseObject(data, PagerConfig.class);
            // Each call builds a new delegate, which hides this view and adds a pager of new web
            // views to the page.
            new SlidePagerDelegate().attach(hybridPage, config);
        });
        registerHandler("showTabs", (data, nativeReturnCallback) -> {
            List<BottomTabItem> tabs = JSON.parseArray(JSON.parseObject(data).getJSONArray("items").toJSONString(), BottomTabItem.class);
            new BottomTabDelegate().attach(hybridPage, tabs);
        });
        registerHandler("showStickPager", (data, nativeCallback) -> {
            EnhancedPagerConfig config = JSON.parseObject(data, EnhancedPagerConfig.class);
            new EnhancedSlidePagerDelegate().attach(hybridPage, config);
        });
        registerHandler("interceptBackButton", (data, nativeReturnCallback) -> {
            // Only ever switched on; see the field.
            shouldInterceptNavBack = true;
        });
        registerHandler("onReady", (data, callback) -> {
        });
    }

    public boolean shouldInterceptNavBack() {
        return shouldInterceptNavBack;
    }

    /**
     * Points outside this view's left/right/top/bottom bounds return false at once. Inside, the
     * point is made relative to the view and divided by density (x=300, left=60, density 2.0 gives
     * 120). The page is then asked, and this thread waits up to 200 ms; if no reply comes in time,
     * the default false stands.
     */
    @Override
    public boolean shouldInterceptHorizontalSwiping(float x, float y) {
        boolean shouldIntercept = false;
        if (x > getLeft() && x < getRight() && y > getTop() && y < getBottom()) {
            JSONObject json = new JSONObject();
            float density = getResources().getDisplayMetrics().density;
            json.put("x", (x - getLeft()) / density);
            json.put("y", (y - getTop()) / density);
            // Default answer, kept when the page does not reply before the wait ends.
            json.put("result", false);
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // Ask the page and wait briefly for its answer
            call("shouldInterceptHorizontalSwiping", json.toJSONString(), new JsBridge.JSReturnCallback() {
                @Override
                public void callback(String result) {
                    // Boolean.valueOf is true only for the text "true" (ignoring case), so any
                    // other reply counts as false.
                    json.put("result", Boolean.valueOf(result));
                    countDownLatch.countDown();
                }
            });
            try {
                // Returns on the reply or after 200 ms, whichever comes first; the boolean result
                // is not checked because the json default covers the timeout.
                countDownLatch.await(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            shouldIntercept = json.getBoolean("result");
        }
        return shouldIntercept;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Runs after every finished load, since each new document starts without the bridge.
        injectJsBridge();
    }

    @Override
    public void onPageError(WebView webView, String failedUrl, String error) {
        ErrorView errorView = new ErrorView(getContext());
        // The retry reloads the web view's original URL for the current page, which can differ
        // from getUrl after redirects.
        errorView.show(R.drawable.img_error_view, "网络开小差，加载失败~", "刷新", view -> webView.loadUrl(webView.getOriginalUrl()));
        setErrorView(errorView);
        showErrorView(true);
    }

    /**
     * Non-http(s) schemes always go to Nav with false, and its answer is returned. For http(s), a
     * link with _target=self stays in the view, as does one where both the current page and the
     * target are outside the accepted domains; any other link goes to Nav with true. With no
     * current URL yet, a link is never treated as external.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean shouldOverride = false;
        String scheme = Uri.parse(url).getScheme();
        if ("https".equals(scheme) || "http".equals(scheme)) {
            Uri uri = Uri.parse(url);
            boolean isSelfTarget = uri.getQueryParameterNames().contains("_target") && uri.getQueryParameter("_target").equals("self");
            boolean isExternal = null != webView.getUrl() &&
                    (!JMFUrlHelper.isJMFAcceptedDomain(webView.getUrl()) && !JMFUrlHelper.isJMFAcceptedDomain(url));
            if (!isSelfTarget && !isExternal) {
                shouldOverride = Nav.from(webView.getContext()).to(url, true);
            }
        } else {
            shouldOverride = Nav.from(webView.getContext()).to(url, false);
        }
        return shouldOverride;
    }

    @Override
    public void onConsole(String message) {
    }

    /**
     * The script tag for jsbridge.js on the main domain is added only when window.JSBridge is
     * missing, so repeated finish events on one document do not load it twice.
     */
    private void injectJsBridge() {
        loadScript("javascript:(function() {" +
                "if (!window.JSBridge) {" +
                "var script=document.createElement('script');  script.setAttribute('type','text/javascript');  " +
                "script.setAttribute('src', '" + JMFEnvironment.getDomainWithScheme() + "/static/m/js/jsbridge.js');" +
                "  document.body.appendChild(script); }" +
                "})();");
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers a view that is attached again after a detach unregistered it.
        if (!isBusRegistered) {
            JMFBus.get().register(this);
            isBusRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach, so broadcasts stop reaching a view that is off
        // screen.
        if (isBusRegistered) {
            JMFBus.get().unregister(this);
            isBusRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onH5BroadcastReceived(Broadcast event) {
        // Sends the broadcast as JSON with no return callback, so nothing waits for the page.
        this.call("onEventReceived", JSON.toJSONString(event), null);
    }

    /**
     * Resource proxy shared by every JMFWebView; it decides which requests the proxy handles and
     * names the directory it uses.
     */
    public static class JMFResourceProxy extends ResourceProxy {
        private static JMFResourceProxy sInstance;

        /**
         * Created on first use under a class lock, with a second check inside the lock so that
         * concurrent first calls create only one instance.
         */
        public static JMFResourceProxy getInstance() {
            if (null == sInstance) {
                synchronized (JMFResourceProxy.class) {
                    if (null == sInstance) {
                        sInstance = new JMFResourceProxy();
                    }
                }
            }
            return sInstance;
        }

        @Override
        public boolean shouldIntercept(Uri uri) {
            boolean globalConfig = JMFHybridConfig.shouldResourceIntercept();
            boolean staticDomain = JMFEnvironment.getStaticDomain().equals(uri.getHost());
            boolean primaryDomainWithStaticPath = JMFEnvironment.getDomain().equals(uri.getHost()) && (uri.getPath().startsWith("/static/") || uri.getPath().startsWith("/app/"));
            return globalConfig && (staticDomain || primaryDomainWithStaticPath);
        }

        @Override
        public File getResourceDirectory() {
            return JMFHybridConfig.getResourceDirectory();
        }
    }
}
