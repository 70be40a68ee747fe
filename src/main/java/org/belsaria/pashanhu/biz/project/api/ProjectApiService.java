/*
 * Declares the two POST endpoints behind the project repository; each sends a fastjson object as
 * the JSON body and emits the whole Retrofit Response wrapping an APIResult, so callers also see
 * the HTTP status and headers.
 */
package org.belsaria.pashanhu.biz.project.api;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface ProjectApiService {

  @Headers("Content-Type: application/json;charset=utf-8")
  @POST("/api2/v2/project/getPromotedProjects")
  Observable<Response<APIResult>> recommendationProjects(@Body JSONObject params);


  @Headers("Content-Type: application/json;charset=utf-8")
  @POST("/api2/search/projectQuery")
  Observable<Response<APIResult>> searchProjects(@Body JSONObject params);
}
