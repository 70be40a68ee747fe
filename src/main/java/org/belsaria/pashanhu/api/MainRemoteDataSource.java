/*
 * Turns two Retrofit services into RxJava observables that emit parsed app objects. Each call maps
 * the raw Response through preprocessFunction, which turns an empty body or a failed result into
 * an exception and attaches a Set-Cookie value. The result's data string is then parsed with
 * fastjson into the target type. Token calls go through tokenFunction instead, which also persists
 * the token and reloads the session config. MainRepository builds the single instance and
 * delegates every call to it.
 */
package org.belsaria.pashanhu.api;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.APIError;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.data.ProjectFeed;
import org.belsaria.pashanhu.data.Topic;
import org.belsaria.pashanhu.data.UserProfile;

import retrofit2.Response;

class MainRemoteDataSource {
    /**
     * Used only for the H5 update and version calls; every other request goes through
     * jmfApiService.
     */
    private MainApiService mainApiService;
    private JMFApiService jmfApiService;

    /**
     * Throwing inside map makes the observable emit onError. An empty body raises APIException
     * with the HTTP code and message. An unsuccessful body raises APIException with a log-in
     * prompt when its code marks the access token invalid, and otherwise raises the body's own
     * exception.
     */
    Function<Response<APIResult>, APIResult> preprocessFunction = response -> {
        if (response != null && response.body() == null) {
            throw new APIException(response.code(), response.message());
        }
        if (!response.body().isSuccessful()) {
            Log.v("TopicRemoteDataSource", response.message());
            int code = response.body().getCode();
            if (APIError.isAccessTokenInvalid(code)) {
                throw new APIException(code, "请先登录");
            } else {
                throw response.body().getException();
            }
        }

        APIResult result = response.body();
        // headers().get yields a single value even when several Set-Cookie headers arrive;
        // tokenFunction reads the full list itself.
        if (response.headers().names().contains("Set-Cookie")) {
            result.setCookie(response.headers().get("Set-Cookie"));
        }

        return result;
    };

    /**
     * The legacy token calls answer with an OAuthToken; it is stored with all Set-Cookie values,
     * and the session AppConfig holds is reloaded from it.
     */
    private Function<Response<APIResult>, OAuthToken> tokenFunction = response -> {
        // A failure in preprocessFunction propagates before any parsing, so a failed call never
        // saves a token.
        APIResult result = preprocessFunction.apply(response);
        OAuthToken token = JSON.parseObject(result.getData(), OAuthToken.class);
        token.cookies = response.headers().values("Set-Cookie");
        // The save must come before the load, or the reload would pick up the previous token.
        token.save();
        AppConfig.getOAuth().load();
        return token;
    };

    public MainRemoteDataSource(MainApiService mainApiService, JMFApiService jmfApiService) {
        this.mainApiService = mainApiService;
        this.jmfApiService = jmfApiService;
    }

    public Observable<OAuthToken> auth(String username, String password) {
        // The domain from JMFEnvironment is sent along with the credentials; register does the
        // same and also forwards the caller's cookies.
        return jmfApiService.oauth(username, password, JMFEnvironment.getDomain()).map(tokenFunction);
    }

    public Observable<OAuthToken> register(String cookies, String username, String mobile, String password) {
        return jmfApiService.register(cookies, username, mobile, password, JMFEnvironment.getDomain()).map(tokenFunction);
    }

    public Observable<OAuthToken> refresh(String refreshToken) {
        return jmfApiService.refresh(refreshToken).map(tokenFunction);
    }

    public Observable<APIResult> logout() {
        return jmfApiService.openAccountLogout().map(preprocessFunction);
    }

    public Observable<UserProfile> profile(String username) {
        return jmfApiService.profile(username).map(preprocessFunction)
            .map(result -> JSON.parseObject(result.getData(), UserProfile.class));
    }

    public Observable<APIResult> changePassword(String originPassword, String newPassword) {
        return jmfApiService.changePassword(originPassword, newPassword).map(preprocessFunction);
    }

    /**
     * lastTopicId and type are forwarded unchanged. The data object must hold a topics array,
     * whose items fastjson turns into Topic objects.
     */
    public Observable<List<Topic>> topics(long lastTopicId, String type) {
        return jmfApiService.topics(lastTopicId, type).map(preprocessFunction)
            .map(result -> JSON.parseObject(result.getData()).getJSONArray("topics").toJavaList(Topic.class));
    }

    public Observable<ProjectFeed> getFeeds(long lastProjectOffset, long lastActivityOffset, long lastTopicOffset) {
        return jmfApiService.projects(lastProjectOffset, lastActivityOffset, lastTopicOffset).map(preprocessFunction)
            .map(result -> JSON.parseObject(result.getData(), ProjectFeed.class));
    }

    /**
     * A moment is a topic without title whose content type is "DD" (the type the lists show with
     * the moment layout).
     */
    public Observable<APIResult> publishMoment(String html, String attachments) {
        // Sent as type Discuss with an empty title, with the last two arguments null.
        return jmfApiService.publish("Discuss", "", html, attachments, "DD", null, null).map(preprocessFunction);
    }

    /**
     * Returns a raw Observable that emits a Map<String, Object>.
     */
    public Observable checkH5Update(String version) {
        Observable<Response<APIResult>> observable;
        // TextUtils.isEmpty is true for null as well as for "". Either case calls the
        // parameterless variant, so the version query is left off rather than sent blank.
        if (TextUtils.isEmpty(version)) {
            observable = mainApiService.checkH5Update();
        } else {
            observable = mainApiService.checkH5Update(version);
        }

        return observable.map(preprocessFunction)
            .map(new Function<APIResult, Map<String, Object>>() {
                @Override
                public Map<String, Object> apply(APIResult result) throws Exception {
                    JSONObject resultData = JSON.parseObject(result.getData());
                    HashMap<String, Object> mapObj;
                    // If url or version is missing, the result is an empty map, so callers test
                    // for emptiness rather than null. For example, data
                    // {"version":"1.2","url":"/pkg.zip"} yields url = domain with scheme +
                    // "/pkg.zip", and an abs_url key, when present, replaces that whole value.
                    if (!resultData.containsKey("url") || !resultData.containsKey("version")) {
                        mapObj = new HashMap<>();
                    } else {
                        String onlineVersion = resultData.getString("version");
                        String packageURL = JMFEnvironment.getDomainWithScheme() + resultData.getString("url");
                        if (resultData.containsKey("abs_url")) {
                            packageURL = resultData.getString("abs_url");
                        }
                        mapObj = new HashMap<>();
                        mapObj.put("version", onlineVersion);
                        mapObj.put("url", packageURL);
                    }
                    return mapObj;
                }
            });
    }

    /**
     * The data is parsed straight into VersionInfo, whose JSONField names map the server's keys.
     */
    public Observable<VersionInfo> getVersionInfo() {
        return mainApiService.getVersionInfo()
            .map(preprocessFunction)
            .map(result -> {
                return JSON.parseObject(result.getData(), VersionInfo.class);
            });
    }
}
