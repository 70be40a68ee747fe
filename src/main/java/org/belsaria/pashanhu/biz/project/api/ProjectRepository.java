/*
 * Turns project search and recommendation requests into RxJava streams of Project lists. The
 * constructor wires three pieces: a Gson converter that hands APIResult parsing to
 * APIResult.fromJson, an OkHttp client that logs headers and adds the current token and device id,
 * and the ProjectApiService proxy. Both queries then run the same path. A fastjson body goes out
 * on the io scheduler, PreProcessFunc turns HTTP or API failures into errors, and the "items"
 * array is unpacked into the list, which is delivered on the main thread.
 */
package org.belsaria.pashanhu.biz.project.api;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.biz.project.api.entity.Project;
import org.belsaria.pashanhu.common.api.APIError;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.JMFHttpLogger;
import org.belsaria.pashanhu.common.api.JMFRequestInterceptor;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProjectRepository {
  private ProjectApiService projectApiService;

  public ProjectRepository() {
    // APIResult gets a custom deserializer, so its JSON goes through APIResult.fromJson instead of
    // Gson's field-by-field reflection; other types still use the default rules.
    Gson deGson = new GsonBuilder()
      .registerTypeAdapter(APIResult.class, new JsonDeserializer<APIResult>() {
        @Override public APIResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
          return APIResult.fromJson(json);
        }
      })
      .create();
    OkHttpClient client = createOkhttpClient();
    Retrofit retrofit = new Retrofit.Builder()
      .baseUrl(JMFEnvironment.getApiDomainWithScheme())
      .client(client)
      .addConverterFactory(GsonConverterFactory.create(deGson))
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .build();

    // Endpoint paths start with "/", so Retrofit resolves them against the host root of the base
    // URL and drops any path the base URL carries.
    projectApiService = retrofit.create(ProjectApiService.class);

  }

  private OkHttpClient createOkhttpClient() {
    HttpLoggingInterceptor headerLoggingInterceptor = new HttpLoggingInterceptor(JMFHttpLogger.getInstance());
    headerLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

    // Interceptors run in the order they are added, so the header logger sees each request before
    // JMFRequestInterceptor runs.
    return new OkHttpClient.Builder()
      // log
      .addInterceptor(headerLoggingInterceptor)
      .addInterceptor(new JMFRequestInterceptor(new JMFRequestInterceptor.AccessTokenGetter() {
        @Override
         public String getToken() {
          // The login service is looked up inside the getter, so the token comes from the moment
          // the interceptor asks, not from when the client was built.
          final LoginComponentService service = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);

          return service.getCurrentAccessToken();
        }

        @Override
        public String getDeviceId() {
          final LoginComponentService service = (LoginComponentService) ServiceHub.getInstance()
            .getComponentService(LoginComponentService.class);

          return service.getCurrentDeviceId();
        }
      }))
      .writeTimeout(120, TimeUnit.SECONDS)
      .build();
  }

  /**
   * Keyword, tag and paging values go into the body fields query, tagType, start and num.
   */
  public Observable<List<Project>> searchProjects(String keyword, final String tagType, final int start, final int count) {
    JSONObject params = new JSONObject();

    params.put("query", keyword);
    params.put("tagType", tagType);
    params.put("start", start);
    params.put("num", count);

    return projectApiService.searchProjects(params)
      .map(new PreProcessFunc())
      .map(new Function<APIResult, List<Project>>() {
        @Override
        public List<Project> apply(@NonNull APIResult result) throws Exception {
          // getData holds the payload as JSON text, which is parsed again here; the rows sit under
          // "items" and are re-serialized so fastjson can bind them to Project.
          JSONObject data = JSON.parseObject(result.getData());
          JSONArray list = data.getJSONArray("items");
          return JSON.parseArray(list.toJSONString(), Project.class);
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  public Observable<List<Project>> recommendationProjects(final int start, final int count) {
    JSONObject params = new JSONObject();

    params.put("start", start);
    params.put("num", count);
    params.put("tagType", "推荐");

    return projectApiService.recommendationProjects(params)
      .map(new PreProcessFunc())
      .map(new Function<APIResult, List<Project>>() {
        @Override
        public List<Project> apply(APIResult result) throws Exception {
          JSONObject data = JSON.parseObject(result.getData());
          JSONArray list = data.getJSONArray("items");
          return JSON.parseArray(list.toJSONString(), Project.class);
        }
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Sits first in both pipelines, so a failed HTTP reply or an API reply whose body reports
   * failure becomes a thrown exception, and later maps only see successful results.
   */
  private static class PreProcessFunc implements Function<Response<APIResult>, APIResult> {

    @Override
    public APIResult apply(@NonNull Response<APIResult> response) throws Exception {
      // A reply without a body becomes an APIException carrying the HTTP status code and reason
      // phrase.
      if (response == null || response.body() == null) {
        throw new APIException(response.code(), response.message());
      }

      // APIError
      if (!response.body().isSuccessful()) {
        Log.v("ProjectApiService", response.message());

        int code = response.body().getCode();

        // Invalid-token codes get a fixed message asking the user to log in; any other API failure
        // rethrows the exception the APIResult itself builds.
        if (APIError.isAccessTokenInvalid(code)) {
          throw new APIException(code, "请先登录");
        } else {
          throw response.body().getException();
        }
      }

      APIResult result = response.body();
      // Headers.get returns a single value, so if several Set-Cookie headers arrive, only one is
      // stored on the result.
      if (response.headers().names().contains("Set-Cookie")) {
        result.setCookie(response.headers().get("Set-Cookie"));
      }

      return result;
    }
  }
}
