/*
 * Retrofit calls for projects, both POSTing a caller-built JSON body with a UTF-8 JSON content
 * type: follow hits the star endpoint and returns the raw JSONObject, while detail parses the
 * answer into ProjectDetailResult.
 */
package org.belsaria.pashanhu.api;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import org.belsaria.pashanhu.api.model.ProjectDetailResult;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Project/Requirement/Wobo
 */
public interface ProjectApiService {
    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/api2/star")
    Observable<JSONObject> follow(@Body JSONObject json);

    @Headers({"Content-Type: application/json;charset=utf-8"})
    @POST("/api2/v2/project/detail")
    Observable<ProjectDetailResult> detail(@Body JSONObject json);
}
