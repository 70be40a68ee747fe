/*
 * Declares the login HTTP endpoints for Retrofit. Each returns Observable<Response<APIResult>>, so
 * LoginApi can see the status code and headers as well as the body. The SMS endpoints post form
 * fields, the identity endpoints post a JSON body, and the profile lookup is a GET with a query
 * parameter. Only sendCode, verifyCode, oaTokenValidate and bindUser send the "@: NOAUTH" header;
 * logout and profileV2 do not.
 */
package org.belsaria.pashanhu.biz.login.data.api;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginApiService {

    @Headers({"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    @POST("/api/sms/send_code/")
    @FormUrlEncoded
    Observable<Response<APIResult>> sendCode(@Field("mobile") String mobile, @Field("vstype") String vstype, @Field
            ("isvoice") boolean isVoice);

    @Headers({"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    @POST("/api/sms/verify_code/")
    @FormUrlEncoded
    Observable<Response<APIResult>> verifyCode(@Header("Cookie") String cookies, @Field("code") String code, @Field
            ("mobile") String mobile, @Field("vstype") String vstype);

    @Headers({"Content-Type: application/json;charset=utf-8", "@: NOAUTH"})
    @POST("/api2/identity/openaccount_token_validate")
    Observable<Response<APIResult>> oaTokenValidate(@Body JSONObject params);

    @Headers({"Content-Type: application/json;charset=utf-8", "@: NOAUTH"})
    @POST("/api2/identity/bind_user")
    Observable<Response<APIResult>> bindUser(@Body JSONObject params);

    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/api2/identity/logout")
    Observable<Response<APIResult>> logout();

    /**
     * username goes in the query string, so a null value leaves the parameter out.
     */
    @Headers("Content-Type: application/json;charset=utf-8")
    @GET("/api2/user/profile_info")
    Observable<Response<APIResult>> profileV2(@Query("username") String username);

}
