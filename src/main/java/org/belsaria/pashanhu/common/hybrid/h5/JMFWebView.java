/*
 * Extends the hybrid web view with resources served from local storage and a set of named
 * JavaScript bridge handlers. init wires the bridge to an activity, installs the shared static
 * interceptor, enables downloads and sets the auth cookie. registerBehaviors, a hook of the base
 * class, registers the handlers that pages call by name. Handlers answer through the callback
 * passed with each call: some answer at once, and some answer later from a dialog, a network
 * result or an event-bus message. Key-value data written by saveAuth and saveData is kept in Hawk
 * and read back by getData, while the login handlers share AppConfig's OAuth state.
 */
package org.belsaria.pashanhu.common.hybrid.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import im.ycz.zrouter.ZRouter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.belsaria.pashanhu.JMFApplication;
import org.belsaria.pashanhu.api.APIResult;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.OAuthToken;
import org.belsaria.pashanhu.biz.profile.SettingCommonActivity;
import org.belsaria.pashanhu.biz.profile.SettingFragment;
import org.belsaria.pashanhu.common.hybrid.h5.WebViewJavascriptBridge.WVJBHandler;
import org.belsaria.pashanhu.common.hybrid.h5.WebViewJavascriptBridge.WVJBResponseCallback;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFBus;
import org.belsaria.pashanhu.common.utils.JMFUtils;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.hybrid.proxy.ResourceProxy;
import org.json.JSONException;
import org.json.JSONObject;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.Subscriber;

public class JMFWebView extends HybridWebView {


    public JMFWebView(Context context) {
        super(context);
    }

    public JMFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JMFWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shared by every instance; it keeps no per-view state, so one object serves all views.
     */
    public static WebViewJavascriptBridge.WebResourceInterceptor interceptor = new WebViewJavascriptBridge.WebResourceInterceptor() {
        // Matched against the URI path only, so query strings don't matter. The match is
        // case-sensitive: '/img/a.png' qualifies, but '/img/a.PNG' and '/api/list' do not.
        public static final String REGEX_INTERRUPT_MIME = ".*[.](css|js|javascript|png|jpeg|jpg|ico|html|htm|woff2|woff|ttf|svg|eot|otf)$";
        @Override
        public WebResourceResponse intercept(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            // A 'local' URI is served straight from disk only if its path lies inside the H5
            // directory under the app's files dir; other local paths fall through to the domain
            // check below.
            if(uri.getScheme().equals("local") && ResourceProxy.isInsideDirectory(
                    new File(view.getContext().getFilesDir(), H5ResourceHub.sRelativeH5Path), new File(uri.getPath()))) {
                try {
                    FileInputStream imageInputStream = new FileInputStream(uri.getPath());
                    // The MIME type is left empty, and the open stream is handed to the WebView to
                    // read.
                    return new WebResourceResponse("", "UTF-8", imageInputStream);
                } catch (FileNotFoundException e) {
                    // A missing file is only logged, and the request goes on to the checks below.
                    e.printStackTrace();
                }
            }
            // Cache lookup happens only when it is enabled in config and the host equals the
            // configured domain exactly, so subdomains are not looked up.
            if(AppConfig.shoudIntercept()) {
                if (AppConfig.getDomain().equals(uri.getHost())) {
                    final String path = Uri.parse(url).getPath();
                    if (path.matches(REGEX_INTERRUPT_MIME)) {
                        H5ResourceHub hub = H5ResourceHub.getInstance();
                        // A null stream means the hub has no copy, and the request is left to the
                        // network.
                        FileInputStream fileInputStream = hub.getResource(uri);
                        if (fileInputStream != null) {
                            Log.v("H5ResourceHub", "[Hit]" + uri.toString());
                            String mime = getMimeType(url);
                            return new WebResourceResponse(mime, "UTF-8", fileInputStream);
                        } else {
                            Log.v("H5ResourceHub", "[Online] Uri=" + uri.toString());
                        }
                    }
                }
            }
            // Null means no local response was supplied for this URL.
            return null;
        }

        // The type comes from the URL's extension: '.../logo.png' gives 'png' and then
        // 'image/png'. An unknown extension can yield null.
        public String getMimeType(String url) {
            String type = "";
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return type;
        }
    };

    /**
     * Call once after construction with the hosting activity. The interceptor must be in place
     * before pages load for local copies to be served, and the cookie is set from the stored
     * token.
     */
    public void init(Activity activity){
        setJavascriptBridge(activity);
        setResourceInterceptor(interceptor);
        enableDownload();
        OAuthToken.setLocalCookie();
    }

    @Override
    protected void registerBehaviors(){
        // Expects {msg, style}. Style 0 shows only a positive button that answers true, and style
        // 1 adds a negative button that answers false. Any other style shows a dialog with no
        // buttons, which sends no answer.
        registerHandler("alertView", new WVJBHandler() {
            @Override
            public void handle(String data, final WVJBResponseCallback jsCallback) {
                String msg = "";
                int style = 0;
                try {
                    JSONObject param = new JSONObject(data);
                    msg = param.getString("msg");
                    style = param.getInt("style");
                } catch (JSONException e) {
                    // A missing or mistyped field replies with the parse error text instead of a
                    // boolean.
                    jsCallback.callback(e.getMessage());
                    e.printStackTrace();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setMessage(msg);
                if(style == 1 || style == 0) {
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jsCallback.callback(true);
                        }
                    });
                    if(style == 1) {
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                jsCallback.callback(false);
                            }
                        });
                    }
                }
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        /**
         * 存储授权信息到本地
         */
        registerHandler("saveAuth", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                Gson gson = new Gson();
                // Each top-level entry is stored under its own key. Gson turns untyped JSON
                // numbers into Double, so 5 is stored as 5.0. No answer is sent back.
                Map<String, Object> retMap = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {}.getType());
                for(Map.Entry<String, Object> item : retMap.entrySet()){
                    Hawk.put(item.getKey(), item.getValue());
                }
            }
        });
        /**
         * 存储Key-Value 到本地
         */
        registerHandler("saveData", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                Gson gson = new Gson();
                // Same storage path as saveAuth: every top-level pair of the JSON object is
                // written to Hawk, and nothing is replied.
                Map<String, Object> retMap = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {}.getType());
                for(Map.Entry<String, Object> item : retMap.entrySet()){
                    Hawk.put(item.getKey(), item.getValue());
                }
            }
        });
        /**
         * 获取本地存储
         */
        registerHandler("getData", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                // The raw data string itself is the key, not JSON. A value saved as 5 comes back
                // as the text '5.0', and an absent key answers null.
                if(Hawk.contains(data)){
                    jsCallback.callback(String.valueOf((Object) Hawk.get(data)));
                } else {
                    jsCallback.callback(null);
                }
            }
        });
        registerHandler("monitor", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                String point = null;
                Map<String, String> attrs = null;
                try {
                    // Both 'point' and the 'attr' object are required. Attribute values are read
                    // as strings and sent as an analytics event. A successful call sends no reply;
                    // only parse errors do.
                    JSONObject json = new JSONObject(data);
                    point = json.getString("point");
                    JSONObject attrObj = json.getJSONObject("attr");

                    Gson gson = new Gson();
                    attrs = gson.fromJson(attrObj.toString(), new TypeToken<HashMap<String, String>>() {}.getType());
                    MobclickAgent.onEvent(getContext(), point, attrs);
                } catch (JSONException e) {
                    jsCallback.callback(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        /**
         * 跳转到登录页面
         */
        registerHandler("login", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                // Opens the login route with no redirect, so unlike authLogin the page is not told
                // when login ends.
                Nav.open(getContext(), ZRouter.getInstance().get("login").getURL().toString());
            }
        });
        /**
         * 设置页面标题，通过事件总线发送
         */
        registerHandler("setTitle", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                // The raw data string becomes the title and goes to every bus subscriber of
                // H5Event.
                H5Event h5Event = new H5Event();
                h5Event.title = data;
                JMFBus.get().post(h5Event);
            }
        });
        /**
         * 告知页面运行在应用内
         */
        registerHandler("isapp", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                jsCallback.callback(true);
            }
        });

        /**
         * auth
         */
        registerHandler("authLogin", new WVJBHandler() {
            // Holds only the latest caller's callback, so if two calls are waiting for login, only
            // the second one gets an answer.
            WVJBResponseCallback callback;
            @Override
            public void handle(String data, final WVJBResponseCallback jsCallback) {
                callback = jsCallback;
                final WVJBHandler handler = this;
                // Login state 0 sends the user to login and waits for an AutoLoginEvent. State 1
                // answers true at once, and state 2 refreshes the token first. Any other value
                // gets no reply.
                int loginState = AppConfig.getOAuth().getLoginState();
                switch(loginState){
                    case 0:
                        /* go to login page */
                        Nav.open(getContext(), JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), "back"));
                        // Registering makes answerAvailable receive the next AutoLoginEvent; it
                        // unregisters itself after one event.
                        JMFBus.get().register(this);
                        break;
                    case 1:
                        jsCallback.callback(true);
                        break;
                    case 2:
                        /* refresh token */
                        RxJavaInterop.toV1Observable(JMFApi.refresh(AppConfig.getOAuth().getRefreshToken()), BackpressureStrategy.BUFFER).subscribe(new Subscriber<OAuthToken>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed refresh falls back to the interactive login path,
                                // registering the handler so that answerAvailable receives the
                                // outcome.
                                Nav.open(getContext(), JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), "back"));
                                JMFBus.get().register(handler);
                            }

                            @Override
                            public void onNext(OAuthToken oAuthToken) {
                                // The cookie is reset from the new token before true is sent, so
                                // the page's next request carries it.
                                OAuthToken.setLocalCookie();
                                jsCallback.callback(true);
                            }
                        });
                        break;
                }
            }

            @Subscribe
            public void answerAvailable(AutoLoginEvent event) {
                // Callback is null only if an event arrives before any call. The cookie is set
                // only on success, and the result is then passed on as a boolean.
                if(callback != null) {
                    if(event.success) {
                        OAuthToken.setLocalCookie();
                    }
                    callback.callback(event.success);
                }
                // Unregistering after one event stops a later login from answering a call that has
                // already been answered.
                JMFBus.get().unregister(this);
            }
        });

        // Same flow as authLogin, except that a failed refresh answers false right away, before
        // sending the user to login.
        registerHandler("loginCheck", new WVJBHandler() {
            WVJBResponseCallback callback;
            @Override
            public void handle(String data, final WVJBResponseCallback jsCallback) {
                callback = jsCallback;
                int loginState = AppConfig.getOAuth().getLoginState();
                switch(loginState){
                    case 0:
                        /* go to login page */
                        Nav.open(getContext(), JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), "back"));
                        JMFBus.get().register(this);
                        break;
                    case 1:
                        jsCallback.callback(true);
                        break;
                    case 2:
                        /* refresh token */
                        RxJavaInterop.toV1Observable(JMFApi.refresh(AppConfig.getOAuth().getRefreshToken()), BackpressureStrategy.BUFFER).subscribe(new Subscriber<OAuthToken>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                jsCallback.callback(false);
                                Nav.open(getContext(), JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), "back"));
                                JMFBus.get().register(this);
                            }

                            @Override
                            public void onNext(OAuthToken oAuthToken) {
                                OAuthToken.setLocalCookie();
                                jsCallback.callback(true);
                            }
                        });
                        break;
                }
            }

            // Same one-shot reply as authLogin's subscriber, under a different method name.
            @Subscribe
            public void answerAvailable_(AutoLoginEvent loginEvent) {
                if(callback != null) {
                    if(loginEvent.success) {
                        OAuthToken.setLocalCookie();
                    }
                    callback.callback(loginEvent.success);
                }
                JMFBus.get().unregister(this);
            }
        });
        // message
        registerHandler("sendMessage", new WVJBHandler() {
            WVJBResponseCallback callback;
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                callback = jsCallback;
                try {
                    // Expects msg, resource_id as a numeric string, and resource_type. A
                    // resource_id of '123' is sent as the long 123.
                    JSONObject param = new JSONObject(data);
                    final String message = param.getString("msg");
                    String resourceId = param.getString("resource_id");
                    String resourceType = param.getString("resource_type");

                    // An error answers false and shows a toast with the error message. Each
                    // emitted result answers true and shows a success toast.
                    RxJavaInterop.toV1Observable(JMFApi.sendMessage(message, Long.valueOf(resourceId), resourceType).map(APIResult::from), BackpressureStrategy.BUFFER).subscribe(new Subscriber<APIResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            jsCallback.callback(false);
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(APIResult apiResult) {
                            jsCallback.callback(true);
                            Toast.makeText(getContext(), "发表成功.", Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (JSONException e) {
                    // Any missing field replies with the parse error text.
                    jsCallback.callback(e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        registerHandler("getJMFAppId", new WVJBHandler() {
            WVJBResponseCallback callback;

            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                callback = jsCallback;
                // Answers at once with the platform and version code; code 42 gives 'android@42'.
                callback.callback("android@" + JMFApplication.getInstance().getVersionCode());
            }
        });

        /**
         * 打开设置页面
         */
        registerHandler("profileSetting", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback jsCallback) {
                Intent settingIntent = new Intent(getContext(), SettingCommonActivity.class);
                // The extra names the fragment class that the generic settings activity should
                // show.
                settingIntent.putExtra("fragment", SettingFragment.class.getName());
                getContext().startActivity(settingIntent);
            }
        });
    }

    /**
     * Bus event for setTitle; title holds the raw bridge data string.
     */
    public static class H5Event {
        public String title;
    }

    /**
     * Bus event that completes a pending authLogin or loginCheck call. Its success value decides
     * the reply and whether the cookie is reset.
     */
    public static class AutoLoginEvent {
        public boolean success;
        public AutoLoginEvent(boolean is) { success = is; }
    }
}
