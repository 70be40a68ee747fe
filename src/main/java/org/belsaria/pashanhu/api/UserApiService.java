/*
 * Retrofit calls for user honors, both POSTing a caller-built JSON body as UTF-8 JSON: honors
 * parses the answer into a list of Honor, and acceptHonorCertificate returns the raw JSONObject.
 */
package org.belsaria.pashanhu.api;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.List;

import org.belsaria.pashanhu.api.model.Honor;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 用户管理
 */
public interface UserApiService {
    @Headers({"Content-Type: application/json;charset=utf-8"})
    @POST("/api2/honor/list")
    Observable<List<Honor>> honors(@Body JSONObject json);

    @Headers({"Content-Type: application/json;charset=utf-8"})
    @POST("/api2/honor/certificate/receive")
    Observable<JSONObject> acceptHonorCertificate(@Body JSONObject json);
}
