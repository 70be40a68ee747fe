package org.belsaria.pashanhu.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.belsaria.pashanhu.hybrid.bridge.JsBridge;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;

/**
 * Plays the page's script on a web view of the app: it sends bridge messages the way the page's
 * jsbridge.js does (through the "_WebViewJavascriptBridge" interface) and reads the messages
 * native code sends back through JSBridge._handleMessageFromNative.
 */
public class PageScript {
    private final HodorWebView webView;
    private final JsBridge bridge;
    private int callbackIds;

    public PageScript(HodorWebView webView) {
        this.webView = webView;
        this.bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge");
    }

    /** Calls a native handler and returns the callback id the answer will carry. */
    public String send(String handlerName, String data) {
        String callbackId = "cb_" + (++callbackIds);
        bridge._handleMessageFromJs(data, null, null, callbackId, handlerName);
        shadowOf(Looper.getMainLooper()).idle();
        return callbackId;
    }

    /**
     * Calls a native handler and returns its answer: the responseData of the last message native
     * code sent, parsed when it is a JSON object, or null when native code has not answered this
     * call (yet).
     */
    public Object call(String handlerName, String data) {
        return answer(send(handlerName, data));
    }

    /** The answer to an earlier call, if native code's last message is that answer. */
    public Object answer(String callbackId) {
        JSONObject message = lastMessage();
        if (message == null || !callbackId.equals(message.getString("responseId"))) {
            return null;
        }
        Object data = message.get("responseData");
        if (data instanceof String && ((String) data).startsWith("{")) {
            return JSON.parseObject((String) data);
        }
        return data;
    }

    /** The last message native code sent to the page, e.g. {"handlerName":"onBackButtonClicked",...}. */
    public JSONObject lastMessage() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:JSBridge._handleMessageFromNative('";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        String escaped = js.substring(prefix.length(), js.length() - "');".length());
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '\\' && i + 1 < escaped.length()) {
                char next = escaped.charAt(++i);
                json.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'f' ? '\f' : next);
            } else {
                json.append(c);
            }
        }
        return JSON.parseObject(json.toString());
    }
}
