/*
 * Retrofit calls for any endpoint, whose path or URL the caller passes per call through @Url: get
 * sends the JSONObject's entries as query parameters, and post sends it as a JSON body.
 */
package org.belsaria.pashanhu.api;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface GeneralApiService {

    @Headers("Content-Type: application/json;charset=utf-8")
    @GET
    Observable<JSONObject> get(@Url String url, @QueryMap JSONObject params);

    @Headers("Content-Type: application/json;charset=utf-8")
    @POST
    Observable<JSONObject> post(@Url String url, @Body JSONObject params);
}
