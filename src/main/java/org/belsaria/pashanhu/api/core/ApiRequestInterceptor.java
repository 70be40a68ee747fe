/*
 * OkHttp interceptor that rewrites every request with the host, token, beacon cookie and extra
 * headers from its AuthDataDelegator, then passes any Set-Cookie containing beacon_id back to it.
 * The delegator is read on each request, so a changed token or domain applies from the next call.
 */
package org.belsaria.pashanhu.api.core;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为API请求增加特殊信息:
 */
public class ApiRequestInterceptor implements Interceptor {
    private AuthDataDelegator authDataDelegator;

    public ApiRequestInterceptor(AuthDataDelegator authDataDelegator) {
        this.authDataDelegator = authDataDelegator;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = authentication(request);
        Response mResponse = chain.proceed(request);
        // The empty default keeps contains from seeing null. With several Set-Cookie headers only
        // the last is checked, and the whole header value is handed over.
        String cookie = mResponse.header("Set-Cookie", "");
        if (cookie.contains("beacon_id=")) {
            authDataDelegator.updateBeaconId(cookie);
        }
        return mResponse;
    }

    // 授权信息
    private Request authentication(Request original) {
        Request.Builder builder = original.newBuilder();
        // A request carrying an "@" header with the value NOAUTH is sent without MobileToken.
        List<String> annotations = original.headers().values("@");
        // The marker is for this interceptor only; "@" is no valid header name to send.
        builder.removeHeader("@");
        builder.header("Host", authDataDelegator.getApiDomain());
        if (annotations == null || !annotations.contains("NOAUTH")) {
            String token = authDataDelegator.getToken();
            // A null or empty token adds no MobileToken header.
            if (!TextUtils.isEmpty(token)) {
                builder.header("MobileToken", authDataDelegator.getToken());
            }
        }
        String beaconId = authDataDelegator.getBeaconId();
        if (!TextUtils.isEmpty(beaconId)) {
            String cookie = original.header("Cookie");
            if (!TextUtils.isEmpty(cookie)) {
                // An existing "a=1; " plus "beacon_id=x" gives "a=1; beacon_id=x"; "; " is inserted
                // when the existing value does not already end with a separator.
                beaconId = cookie + (cookie.trim().endsWith(";") ? "" : "; ") + beaconId;
            }
            // With no existing Cookie header, the beacon value alone becomes the Cookie.
            builder.header("Cookie", beaconId);
        }
        Map<String, String> extraHeaders = authDataDelegator.getExtraHeaders();
        if (extraHeaders != null) {
            // Applied last with header(), which replaces, so an extra header overrides anything of
            // the same name set above, such as Host or Cookie.
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        return builder.build();
    }
}
