/*
 * Builds API service proxies on one shared Retrofit instance, whose OkHttp client logs calls and
 * passes requests through ApiRequestInterceptor. Responses are read as an envelope with code, data
 * and reason. The converter returns only data, parsed as the type the service method declares, and
 * throws ApiException for any code other than 200. RxJava2CallAdapterFactory lets methods return
 * RxJava 2 types, and proxies are cached per interface.
 */
package org.belsaria.pashanhu.api.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the typed API services on one Retrofit instance. Every response is the server envelope
 * {code, data, reason}; services declare the payload type, so data is unwrapped here and a code
 * other than 200 is raised as an ApiException.
 */
public class ApiServiceFactory {
    private final Retrofit retrofit;
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public ApiServiceFactory(String apiDomain, AuthDataDelegator authDataDelegator) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, not headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Interceptors run in the order added, so the log shows each request before
        // ApiRequestInterceptor handles it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new ApiRequestInterceptor(authDataDelegator))
                .build();

        Gson gson = new Gson();
        retrofit = new Retrofit.Builder()
                .baseUrl(apiDomain)
                .client(client)
                .addConverterFactory(new EnvelopeConverterFactory(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> type) {
        // The lookup and the put are separate steps, so two threads asking at once may each build
        // a proxy; the later put is the one kept.
        Object service = services.get(type);
        if (service == null) {
            service = retrofit.create(type);
            services.put(type, service);
        }
        return (T) service;
    }

    /**
     * Request bodies go through Gson as they are; response bodies are read as the envelope.
     */
    private static class EnvelopeConverterFactory extends Converter.Factory {
        private final Gson gson;
        private final GsonConverterFactory gsonFactory;

        EnvelopeConverterFactory(Gson gson) {
            this.gson = gson;
            this.gsonFactory = GsonConverterFactory.create(gson);
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type,
                Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                Retrofit retrofit) {
            return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations,
                    retrofit);
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                Annotation[] annotations, Retrofit retrofit) {
            // The adapter is looked up once, when Retrofit asks for this converter, and is reused
            // for every response it converts.
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    JsonObject envelope = gson.fromJson(body.charStream(), JsonObject.class);
                    JsonElement code = envelope.get("code");
                    // A missing or null code counts as failure with code -1. Example: {code: 401,
                    // reason: "expired"} throws ApiException(401, "expired"); without a reason
                    // only the code is passed.
                    if (code == null || code.isJsonNull() || code.getAsInt() != 200) {
                        int errorCode = code == null || code.isJsonNull() ? -1 : code.getAsInt();
                        JsonElement reason = envelope.get("reason");
                        if (reason == null || reason.isJsonNull()) {
                            throw new ApiException(errorCode);
                        }
                        throw new ApiException(errorCode, reason.getAsString());
                    }
                    // Any other envelope fields are ignored; only data is converted.
                    return adapter.fromJsonTree(envelope.get("data"));
                } finally {
                    // The body is closed whether parsing succeeds or throws.
                    body.close();
                }
            };
        }
    }
}
