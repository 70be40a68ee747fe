/*
 * Declares the Retrofit endpoints for fetching, updating and reading user profiles and for
 * uploading a file. Each one returns the raw Response wrapping an APIResult, so the caller can
 * inspect the status, body and headers itself.
 */
package org.belsaria.pashanhu.user.data

import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import org.belsaria.pashanhu.common.api.APIResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface UserApiService {

    /**
     * Only this call returns an Observable; the other three return a Single.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded", "@: NOAUTH")
    @POST("/api/user/profile/")
    fun profile(@Field("username") username: String): Observable<Response<APIResult>>

    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/api2/user/profile/")
    fun updateProfile(@Body params: JSONObject): Single<Response<APIResult>>

    /**
     * The body is a single part, and the caller sets its form field name when building it.
     */
    @Headers("enctype: application/x-www-form-urlencoded")
    @Multipart
    @POST("/api2/file/upload/")
    fun uploadFile(@Part file: MultipartBody.Part): Single<Response<APIResult>>

    @Headers("Content-Type: application/json;charset=utf-8")
    @GET("/api2/user/profile_info")
    fun userProfile(@Query("username") username: String): Single<Response<APIResult>>

}
