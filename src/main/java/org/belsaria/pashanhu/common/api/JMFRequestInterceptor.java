/*
 * An OkHttp interceptor that prepares each outgoing request and captures a beacon cookie from the
 * response. The request is first passed through authentication; after that, appVersion, platform
 * and Host headers are set on it. After the call, a Set-Cookie value containing beacon_id= is
 * saved in Hawk and in CookieUtils, and authentication then adds it to later requests.
 */
package org.belsaria.pashanhu.common.api;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.utils.CookieUtils;

public class JMFRequestInterceptor implements Interceptor {
    private AccessTokenGetter tokenGetter;

    public JMFRequestInterceptor(AccessTokenGetter tokenGetter) {
        this.tokenGetter = tokenGetter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        request = authentication(request);

        Request.Builder newRequest = request.newBuilder()
                .header("appVersion", String.valueOf(Globals.getVersionCode()))
                .header("platform", "android");
        // Host is always replaced with JMFEnvironment's API domain, whatever host the base URL
        // names.
        newRequest.header("Host", JMFEnvironment.getApiDomain());

        request = newRequest.build();
        Response response = chain.proceed(request);

        // Only the last Set-Cookie header is examined. The empty default keeps the contains check
        // from running on null.
        String cookies = response.header("Set-Cookie", "");
        if(cookies.contains("beacon_id=")) {
            // The whole Set-Cookie value is stored as it arrived, and authentication later sends
            // it back as the Cookie text.
            Hawk.put("beacon_id", cookies);
            CookieUtils.setCookie(JMFEnvironment.getCookieDomain(), cookies);
        }

        return response;
    }

    private Request authentication(Request original) {

        Request.Builder builder = original.newBuilder();
        List<String> customAnnotations = original.headers().values("@");
        // The marker is for this interceptor only; "@" is no valid header name to send.
        builder.removeHeader("@");

        // MobileToken is added unless one of the "@" values is exactly NOAUTH. An empty or null
        // token adds nothing.
        if(customAnnotations == null || !customAnnotations.contains("NOAUTH")) {
            String token = tokenGetter.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header("MobileToken", tokenGetter.getToken());
            }
        }

        // An existing Cookie value is kept and extended. For example, "a=1" becomes "a=1; "
        // followed by the stored value.
        if(Hawk.contains("beacon_id")) {
            String cookie = original.header("Cookie");
            if(TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", Hawk.<String>get("beacon_id", ""));
            } else {
                builder.header("Cookie", cookie + "; " + Hawk.<String>get("beacon_id", ""));
            }
        }

        return builder.build();
    }

    /**
     * Supplies per-request credentials. authentication reads getToken each time it runs.
     */
    public interface AccessTokenGetter {
        String getToken();
        String getDeviceId();
    }

}
