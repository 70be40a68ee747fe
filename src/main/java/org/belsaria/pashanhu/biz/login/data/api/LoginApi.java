/*
 * Builds a static Retrofit client for the login endpoints and wraps each call in an RxJava chain.
 * Every raw Response goes through PreProcessFunc first; it raises an error for an empty body or a
 * failed result and stores the Set-Cookie header. The data is then parsed with fastjson, the work
 * runs on the io scheduler, and the result arrives on the Android main thread. Token validation
 * and user binding both chain a profile fetch and attach it to the account. The shared OkHttp
 * client adds the current access token and device id on each request.
 */
package org.belsaria.pashanhu.biz.login.data.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.biz.login.data.api.exception.NeedBindException;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.JMFHttpLogger;
import org.belsaria.pashanhu.common.api.JMFRequestInterceptor;
import org.belsaria.pashanhu.common.data.model.UserProfile;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginApi {

    /**
     * Set when the class loads; the field is still null inside getService at that point, so the
     * else branch builds the service once.
     */
    private static LoginApiService mAPIService = getService();

    private static LoginApiService getService() {
        LoginApiService mAPIService;
        if (LoginApi.mAPIService != null) {
            mAPIService = LoginApi.mAPIService;
        }
        else {
            // Registered for APIResult.class, so Retrofit's Gson converter hands every APIResult
            // body to APIResult.fromJson rather than to field-by-field mapping.
            Gson deGson = new GsonBuilder().registerTypeAdapter(APIResult.class, new JsonDeserializer() {
                @Override
                public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    return APIResult.fromJson(json);
                }
            }).create();

            OkHttpClient client = createOkhttpClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(JMFEnvironment.getApiDomainWithScheme())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(deGson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            LoginApi.mAPIService = retrofit.create(LoginApiService.class);
            mAPIService = LoginApi.mAPIService;
        }
        return mAPIService;
    }

    /**
     * OkHttp application interceptors run in the order added, so the header log line is written
     * before the request interceptor handles the request. The write timeout is 120 seconds; other
     * timeouts stay at OkHttp defaults.
     */
    public static OkHttpClient createOkhttpClient() {
        HttpLoggingInterceptor headerLoggingInterceptor = new HttpLoggingInterceptor(JMFHttpLogger.getInstance());
        headerLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        JMFRequestInterceptor requestInterceptor = new JMFRequestInterceptor(new JMFRequestInterceptor.AccessTokenGetter() {
            @Override
            public String getToken() {
                // Reads the account again on every request, so a login or logout takes effect
                // without rebuilding the client; with no account both values are "".
                Account account = JMFAccountManager.getInstance().getAccount();
                return account != null ? account.getAccessToken().getToken() : "";
            }

            @Override
            public String getDeviceId() {
                Account account = JMFAccountManager.getInstance().getAccount();
                return account != null ? account.getAccessToken().getDeviceId() : "";
            }
        });
        return new OkHttpClient.Builder()
                .addInterceptor(headerLoggingInterceptor)
                .addInterceptor(requestInterceptor)
                .writeTimeout(120, TimeUnit.SECONDS).build();
    }

    /**
     * Posts {"token": token} and parses the data into an Account. If the access token or user is
     * missing, the chain ends in onError with NeedBindException. Otherwise it fetches the profile
     * by user name, stores it on the account and emits that account.
     */
    public static Observable<Account> openAccountTokenValidate(String token) {
        JSONObject params = new JSONObject();
        params.put("token", token);
        return mAPIService.oaTokenValidate(params).map(new PreProcessFunc()).map(new Function<APIResult, Account>() {
            @Override
            public Account apply(APIResult result) throws Exception {
                Account account = JSON.parseObject(result.getData().toString(), Account.class);
                if (account.getAccessToken() == null || account.getUser() == null) {
                    // The exception carries the partly filled account to the subscriber's error
                    // handler.
                    throw new NeedBindException(account);
                }
                return account;
            }
        }).flatMap(new Function<Account, ObservableSource<Account>>() {
            @Override
            public ObservableSource<Account> apply(final @NonNull Account account) throws Exception {
                return profile(account.getUser().getUserName()).map(new Function<UserProfile, Account>() {
                    @Override
                    public Account apply(@NonNull UserProfile userProfile) throws Exception {
                        account.getUser().setProfile(userProfile);
                        return account;
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts mobile, accountId and authPlatform, then applies the same Account check and profile
     * step as openAccountTokenValidate.
     */
    public static Observable<Account> bindUser(String mobile, String openAccountId, String authPlatform) {
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("accountId", openAccountId);
        params.put("authPlatform", authPlatform);

        return mAPIService.bindUser(params).map(new PreProcessFunc()).map(new Function<APIResult, Account>() {
            @Override
            public Account apply(@NonNull APIResult result) throws Exception {
                Account account = JSON.parseObject(result.getData().toString(), Account.class);
                if (account.getAccessToken() == null || account.getUser() == null) {
                    throw new NeedBindException(account);
                }
                return account;
            }
        }).flatMap(new Function<Account, ObservableSource<Account>>() {
            @Override
            public ObservableSource<Account> apply(final @NonNull Account account) throws Exception {
                return profile(account.getUser().getUserName()).map(new Function<UserProfile, Account>() {
                    @Override
                    public Account apply(@NonNull UserProfile userProfile) throws Exception {
                        account.getUser().setProfile(userProfile);
                        return account;
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both chains above call this for the profile step; the data field is parsed straight into a
     * UserProfile.
     */
    public static Observable<UserProfile> profile(String username) {
        return mAPIService.profileV2(username).map(new PreProcessFunc())
                .map(new Function<APIResult, UserProfile>() {
                    @Override
                    public UserProfile apply(APIResult result) throws Exception {
                        return JSON.parseObject(result.getData(), UserProfile.class);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the checked APIResult itself; no data is parsed.
     */
    public static Observable<APIResult> logout() {
        return mAPIService.logout().map(new PreProcessFunc()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param mobileNumber 手机号码
     * @param isVoice  	     使用语音，不使用语音
     * @return Map of result with key ("timeout","cookie")
     */
    public static Observable<Map<String, Object>> sendCode(String mobileNumber, String vstype, boolean isVoice) {
        // For example, data {"timeout":60} plus a Set-Cookie header gives a map with timeout 60
        // and that cookie string. The cookie comes from PreProcessFunc, and verifyCode needs it
        // later.
        return mAPIService.sendCode(mobileNumber, vstype, isVoice).map(new PreProcessFunc())
                .map(new Function<APIResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> apply(@NonNull APIResult result) throws Exception {
                        // 需要返回cookie用于验证
                        Map<String, Object> map = new HashMap<>();
                        map.put("timeout", JSON.parseObject(result.getData()).getInteger("timeout").intValue());
                        map.put("cookie", result.getCookies());
                        return map;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param cookies 验证码的cookie
     * @param code  	手机收到的验证码
     * @param mobile 	手机号码
     */
    public static Observable<Object> verifyCode(String cookies, String code, String mobile, String vstype) {
        // cookies should be the "cookie" value from sendCode, sent as the Cookie header; the
        // checked APIResult is emitted as it is.
        return mAPIService.verifyCode(cookies, code, mobile, vstype).map(new PreProcessFunc())
                .map(new Function<APIResult, Object>() {
                    @Override
                    public Object apply(@NonNull APIResult result) throws Exception {
                        return result;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Shared first step of every chain. A missing body, as Retrofit gives for non-2xx replies,
     * becomes an APIException with the HTTP code and message. A body that reports failure throws
     * its own exception. Only successful results reach the later map steps.
     */
    private static class PreProcessFunc implements Function<Response<APIResult>, APIResult> {
        @Override
        public APIResult apply(@NonNull Response<APIResult> response) throws Exception {
            if (response != null && response.body() == null) {
                throw new APIException(response.code(), response.message());
            }

            if (!response.body().isSuccessful()) {
                throw response.body().getException();
            }

            APIResult result = response.body();
            // Null when the reply has no Set-Cookie header; sendCode passes this value on as its
            // cookie.
            result.setCookie(response.headers().get("Set-Cookie"));
            return result;
        }
    }


}
