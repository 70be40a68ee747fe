/*
 * Builds one Retrofit instance per factory when it is constructed and hands out service
 * implementations from it. The instance logs traffic at a basic level and attaches an access token
 * and device id through JMFRequestInterceptor. Both values are read from the login component
 * service in ServiceHub whenever the interceptor asks for them. Responses of type APIResult are
 * parsed by APIResult.fromJson, and calls can return RxJava2 types.
 */
package org.belsaria.pashanhu.topic.data.source.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.JMFRequestInterceptor;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 封装 Retrofit 相关逻辑
 */
public class JMFApiServiceFactory {

  /**
   * Built once in the constructor and shared by every interface made through create, so all
   * services share one client, converter and base URL.
   */
  private final Retrofit retrofit;

  public JMFApiServiceFactory(String baseUrl) {
    retrofit = createRetrofit(baseUrl);
  }

  /**
   * Retrofit returns a proxy for the interface and throws IllegalArgumentException if it is not a
   * valid Retrofit service interface.
   */
  public <T> T create(Class<T> interfaceType) {
    return retrofit.create(interfaceType);
  }

  private Retrofit createRetrofit(String baseUrl) {

    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // BASIC logs only the request and response lines, not headers or bodies.
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

    // Registered for exactly APIResult.class, so other response types keep Gson's default mapping.
    Gson deGson = new GsonBuilder()
        .registerTypeAdapter(APIResult.class, new JsonDeserializer<Object>() {
          @Override
          public Object deserialize(JsonElement json, Type typeOfT,
              JsonDeserializationContext context) throws JsonParseException {
            return APIResult.fromJson(json);
          }
        }).create();

    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(new JMFRequestInterceptor(new JMFRequestInterceptor.AccessTokenGetter() {
          @Override
          public String getToken() {
            // Looked up on each call rather than cached, so the current login state is used
            // without rebuilding the factory.
            LoginComponentService service = (LoginComponentService) ServiceHub.getInstance()
                .getComponentService(LoginComponentService.class);
            return service.getCurrentAccessToken();
          }

          @Override
          public String getDeviceId() {
            LoginComponentService service = (LoginComponentService) ServiceHub.getInstance()
                .getComponentService(LoginComponentService.class);
            return service.getCurrentDeviceId();
          }
        }))
        .writeTimeout(2 * 60, TimeUnit.SECONDS)
        .build();

    // Retrofit throws IllegalArgumentException here if baseUrl has path segments but does not end
    // in '/'.
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(deGson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
  }
}
