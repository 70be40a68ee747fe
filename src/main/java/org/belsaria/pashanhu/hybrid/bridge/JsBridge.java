/*
 * Carries messages both ways between a WebView page and native handlers. The page calls
 * _handleMessageFromJs through the interface object _WebViewJavascriptBridge. Replies to earlier
 * native sends are matched by responseId to stored JSReturnCallbacks. Other messages are routed by
 * handlerName to a registered WVJBHandler that runs on the UI thread, with a
 * NativeReturnCallbackImpl bound to the caller's callbackId. Native sends build a map, store any
 * reply callback under a generated java_cb_ id and pass the map to _dispatchMessage, which escapes
 * the JSON and loads a JSBridge._handleMessageFromNative call into the page on the UI thread.
 */
package org.belsaria.pashanhu.hybrid.bridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belsaria.pashanhu.hybrid.view.HodorWebView;

public class JsBridge {
    private final static String TAG = JsBridge.class.getSimpleName();

    /**
     * JavaScript 返回给 native 的返回值回调，JavaScript 响应时触发这个回调告诉 native 返回信息
     */
    public interface JSReturnCallback {
        void callback(String responseData);
    }

    /**
     * Native 给 JavaScript 的返回值回调，由 native 触发这个回调告诉 JavaScript 不同的返回信息
     */
    public interface NativeReturnCallback {
        void callback(int data);
        void callback(boolean data);
        void callback(double data);
        void callback(float data);
        void callback(String data);
        void callback(JsBridgeModule.JSBridgeResponse data);
    }

    /**
     * JavaScript 给 native 的回调处理函数
     */
    public interface WVJBHandler {
        void handle(String data, NativeReturnCallback jsCallback);
    }

    /**
     * Fallback for messages that carry no handlerName; it only logs the data and never replies.
     */
    WVJBHandler _messageHandler;
    /**
     * Maps handler names to handlers, filled by registerHandler and registerModule; a later
     * registration under the same name replaces the earlier one.
     */
    Map<String, WVJBHandler> _messageHandlers;
    Map<String, NativeReturnCallback> _nativeReturnCallbacks;
    /**
     * Reply callbacks for native sends, keyed by generated callbackId and removed once the page
     * answers.
     */
    Map<String, JSReturnCallback> _jsReturnCallbacks;
    /**
     * Counter behind callbackIds; it is pre-incremented, so the first id is java_cb_1.
     */
    long _uniqueId;

    // Context，这个是必须的，主要是和浏览器交互必须依赖 UI 线程
    Activity mContext;

    // WebView
    HodorWebView mWebView;

    /**
     * The bridge registers itself with the WebView at construction, so the page can reach
     * _handleMessageFromJs once it loads; the Activity is kept for runOnUiThread.
     */
    public JsBridge(Activity context, HodorWebView webview) {
        mContext = context;
        mWebView = webview;
        mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        _messageHandler = new WVJBHandler() {
            @Override
            public void handle(String data, NativeReturnCallback jsCallback) {
                Log.v(TAG, "Receive message from Js: " + data);
            }
        };
        _messageHandlers = new HashMap<>();
        _nativeReturnCallbacks = new HashMap<>();
        _jsReturnCallbacks= new HashMap<>();
        _uniqueId = 0;
    }

    /**
     * 注册自定义方法
     * @param handlerName 自定义方法名称
     * @param handler 处理方法
     */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        if (_messageHandlers.containsKey(handlerName)) {
            Log.v(TAG, "Duplicated handler registered for " + handlerName + ", the previous one will be replace by the new one");
        }
        _messageHandlers.put(handlerName, handler);
    }

    /**
     * 注册自定义方法
     * @param moduleClazz 模块类
     * @throws IllegalArgumentException
     */
    public void registerModule(final Class<? extends JsBridgeModule> moduleClazz) {
        if (moduleClazz == null) {
            throw new IllegalArgumentException("module cannot be null");
        }

        // Walks from the module class up through each superclass, stopping before Object, so
        // annotated methods declared in parent classes are registered as well.
        Class<?> clazz = moduleClazz;
        while (clazz != Object.class) {
            List<Method> allMethods = new ArrayList<>(Arrays.asList(clazz.getDeclaredMethods()));
            for (final Method method : allMethods) {
                if (method.isAnnotationPresent(JsApi.class)) {
                    String handlerName = method.getName();
                    JsApi annotation = method.getAnnotation(JsApi.class);
                    // A non-empty annotation name wins, so @JsApi(name = "isapp") on isApp
                    // registers "isapp".
                    if (annotation != null && !annotation.name().isEmpty()) {
                        handlerName = annotation.name();
                    }
                    registerHandler(handlerName, new WVJBHandler() {
                        @Override
                        public void handle(String data, final NativeReturnCallback jsCallback) {
                            // The callback is null when the page sent no callbackId, so module
                            // methods must check it before replying.
                            final JsBridgeModule.JSBridgeRequest request = new JsBridgeModule.JSBridgeRequest(data, jsCallback, mContext);
                            try {
                                // A new module instance is made through its no-argument
                                // constructor on every call, so instance fields do not carry over
                                // from one call to the next.
                                method.invoke(moduleClazz.newInstance(), request);
                            } catch (IllegalAccessException e) {
                                // Each of the three reflection failures, including an exception
                                // thrown inside the module method, answers the page with code -1
                                // and "handler error" when a callback exists.
                                e.printStackTrace();
                                if (jsCallback != null) jsCallback.callback(new JsBridgeModule.JSBridgeResponse(-1, "handler error", new JSONObject()));
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                                if (jsCallback != null) jsCallback.callback(new JsBridgeModule.JSBridgeResponse(-1, "handler error", new JSONObject()));
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                                if (jsCallback != null) jsCallback.callback(new JsBridgeModule.JSBridgeResponse(-1, "handler error", new JSONObject()));
                            }
                        }
                    });
                }
            }

            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 移除所有的消息处理方法
     */
    public void removeAllHandlers() {
        _messageHandlers.clear();
    }

    /**
     * 判断当前方法是否已经被注册
     * @param handlerName 方法名称
     * @returns {boolean}
     */
    public boolean hasRegistered(String handlerName) {
        // Returns false rather than throwing when the map is absent.
        return _messageHandlers != null ? _messageHandlers.containsKey(handlerName) : false;
    }

    /**
     * 处理从 JavaScript 发过来的消息
     * @param data
     * @param responseId
     * @param responseData
     * @param callbackId
     * @param handlerName
     */
    @JavascriptInterface
    public void _handleMessageFromJs(final String data, String responseId, String responseData, String callbackId, final String handlerName) {
        // WebView invokes this method on its own background thread rather than the UI thread,
        // which is why handlers are posted with runOnUiThread below.
        Log.d("DEBUG", "_handleMessageFromJs: " + data);

        // A non-null responseId marks a reply to an earlier native send; the stored callback
        // receives responseData and its entry is then removed.
        if (responseId != null) {
            JSReturnCallback responseCallback;
            responseCallback = _jsReturnCallbacks.get(responseId);
            responseCallback.callback(responseData);
            _jsReturnCallbacks.remove(responseId);
        } else {
            NativeReturnCallback responseCallback = null;
            if (callbackId != null) {
                responseCallback = new NativeReturnCallbackImpl(callbackId);
            }
            WVJBHandler handler;
            if (handlerName != null) {
                handler = _messageHandlers.get(handlerName);
                // An unknown name is answered at once on this thread with -1 and "handler not
                // supported", and the message goes no further.
                if (handler == null) {
                    // 找不到处理方法，则告诉 JavaScript
                    Log.e("bridge","WVJB Warning: No handler for " + handlerName);
                    if (responseCallback != null) {
                        responseCallback.callback(new JsBridgeModule.JSBridgeResponse(-1, "handler not supported", new JSONObject()));
                    }
                    return;
                }
            } else {
                handler = _messageHandler;
            }

            final NativeReturnCallback finalResponseCallback = responseCallback;
            try {
                final WVJBHandler finalHandler = handler;
                // Handlers run on the UI thread because they may touch views, as DefaultModule's
                // Toast and AlertDialog do; the catch only covers failures while posting, not
                // exceptions thrown later inside the handler.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("bridge", "invoke handler " + handlerName + ", row data from js: " + data);
                        finalHandler.handle(data, finalResponseCallback);
                    }
                });
            } catch (Exception exception) {
                Log.e("bridge", "JsBridge: WARNING: java handler threw. " + exception.getMessage());
            }
        }
    }

    /**
     * 调用 JavaScript 处理方法
     * @param handlerName 处理方法名称
     */
    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    /**
     * 调用 JavaScript 处理方法
     * @param handlerName 处理方法名称
     * @param data 消息字符串
     */
    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    /**
     * Adds handlerName so the page routes the message to its own handler; a non-null
     * responseCallback receives that handler's reply.
     */
    public void callHandler(String handlerName, String data, JSReturnCallback responseCallback) {
        _sendData(data, responseCallback, handlerName);
    }

    public void send(String data) {
        send(data, null);
    }

    /**
     * Without a handlerName the message goes to the page's default receiver.
     */
    public void send(String data, JSReturnCallback responseCallback) {
        _sendData(data, responseCallback, null);
    }

    public void send(boolean data, JSReturnCallback responseCallback) {
        _sendData(data, responseCallback, null);
    }

    public void send(int data, JSReturnCallback responseCallback) {
        _sendData(data, responseCallback, null);
    }

    /**
     * For example, send("hi", cb) as the first send yields {"data":"hi","callbackId":"java_cb_1"};
     * the handlerName key is added only when one is given.
     */
    private void _sendData(Object data, JSReturnCallback responseCallback, String handlerName) {
        Map<String, Object> message = new HashMap<>();
        message.put("data", data);
        if (responseCallback != null) {
            String callbackId = "java_cb_" + (++_uniqueId);
            _jsReturnCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }

        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        _dispatchMessage(message);
    }

    /**
     * 实际发送消息
     * @param message
     */
    private void _dispatchMessage(Map<String, Object> message) {
        final org.json.JSONObject jsonObject = new org.json.JSONObject(message);
        String messageJSON = jsonObject.toString();
        Log.d("bridge", "sending:" + messageJSON);

        // The JSON is embedded in a single-quoted JavaScript string literal, so backslashes,
        // quotes and line breaks must be escaped first or the command would not parse.
        final String javascriptCommand = String.format("javascript:JSBridge._handleMessageFromNative('%s');",
            doubleEscapeString(messageJSON));

        // 注意，这里需要在 UI 线程中发送消息
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadScript(javascriptCommand);
            }
        });
    }

    // 转码
    private String doubleEscapeString(String javascript) {
        String result;

        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // for example a"b becomes a\"b and a\b becomes a\\b.
        result = javascript.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");
        result = result.replace("'", "\\'");
        result = result.replace("\n", "\\n");
        result = result.replace("\r", "\\r");
        result = result.replace("\f", "\\f");

        return result;
    }

    /**
     * 真正的实现回调
     */
    public class NativeReturnCallbackImpl implements NativeReturnCallback {
        /**
         * The id the page sent with its call, echoed back as responseId so the page can match the
         * reply to its request.
         */
        private final String callbackIdJs;

        public NativeReturnCallbackImpl(String callbackIdJs) {
            this.callbackIdJs = callbackIdJs;
        }

        @Override
        public void callback(int data) {
            _callbackJs(callbackIdJs, data);
        }

        @Override
        public void callback(boolean data) {
            _callbackJs(callbackIdJs, data);
        }

        @Override
        public void callback(double data) {
            _callbackJs(callbackIdJs, data);
        }

        @Override
        public void callback(float data) {
            _callbackJs(callbackIdJs, data);
        }

        @Override
        public void callback(String data) {
            _callbackJs(callbackIdJs, data);
        }

        @Override
        public void callback(JsBridgeModule.JSBridgeResponse data) {
            // Responses are serialized by fastjson into a JSON string, so the page receives them
            // as text, while the primitive overloads arrive as plain JSON values.
            _callbackJs(callbackIdJs, JSON.toJSONString(data));
        }
        
        /**
         * Replies go through the same _dispatchMessage path as native sends, carrying responseId
         * and responseData instead of data and callbackId.
         */
        private void _callbackJs(String callbackIdJs, Object data) {
            Map<String, Object> message = new HashMap<>();
            message.put("responseId", callbackIdJs);
            message.put("responseData", data);
            _dispatchMessage(message);
        }
    }
}
