/*
 * Builds one Retrofit instance for a base URL and creates API interfaces from it. Responses typed
 * as APIResult are deserialized by passing the Gson tree to APIResult.fromJson, while other types
 * use plain Gson. Calls can return RxJava 2 types. Each request runs through a BASIC logging
 * interceptor first and then JMFRequestInterceptor. That second interceptor asks ServiceHub's
 * LoginComponentService for the current token on every request, so a new login takes effect
 * without rebuilding the client.
 */
package org.belsaria.pashanhu.common.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class JMFApiServiceFactory {
    private final Retrofit retrofit;

    public JMFApiServiceFactory(String baseUrl) {
        this.retrofit = createRetrofit(baseUrl);
    }

    /**
     * Delegates to Retrofit. The interface's annotations define the endpoints, relative to the
     * base URL.
     */
    public <T> T create(Class<T> type){
        return retrofit.create(type);
    }

    private Retrofit createRetrofit(String baseUrl) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines. Because this interceptor is added first,
        // it sees the request before the auth and Host headers are added.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        Gson deGson = new GsonBuilder()
                .registerTypeAdapter(APIResult.class, (JsonDeserializer<Object>) (json, typeOfT, context) -> APIResult.fromJson(json))
                .create();
        // Only the write timeout is raised, to 120 seconds. The connect and read timeouts keep
        // OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new JMFRequestInterceptor(new JMFRequestInterceptor.AccessTokenGetter() {
                    @Override
                    public String getToken() {
                        LoginComponentService loginComponentService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
                        return loginComponentService.getCurrentAccessToken();
                    }

                    @Override
                    public String getDeviceId() {
                        LoginComponentService loginComponentService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
                        return loginComponentService.getCurrentDeviceId();
                    }
                }))
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(deGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

}
