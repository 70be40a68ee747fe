/*
 * Declares the Retrofit endpoints for the message box: listing dialogs, sending a message,
 * counting unread ones, and deleting or marking one message read. Each call returns an RxJava
 * Observable of the raw Retrofit Response wrapping an APIResult, so the caller checks status and
 * body.
 */
package org.belsaria.pashanhu.message.data;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageApiService {

    /**
     * Form-encoded, so page_num, type and username go in the request body as form fields.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/api/msgbox/dialog/")
    Observable<Response<APIResult>> msgbox(@Field("page_num") int pageNum,
                                           @Field("type") String type,
                                           @Field("username") String username);

    /**
     * Unlike the other calls, this one sends the text and resource as URL query parameters with no
     * body.
     */
    @POST("/api2/msg/send/")
    Observable<Response<APIResult>> sendMessage(@Query("msg") String msg,
                                         @Query("resource_id") long resource_id,
                                         @Query("resource_type") String resource_type);

    /**
     * Form-encoded with a single placeholder field, which the repository passes through unchanged.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/api/msgbox/unread_count/")
    Observable<Response<APIResult>> unreadCount(@Field("placeholder") String placeholder);

    /**
     * The caller builds the JSON body; the repository sends an object holding only the message id.
     */
    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/api2/msg/deletion/")
    Observable<Response<APIResult>> deleteMessage(@Body JSONObject body);

    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/api2/msg/readed/")
    Observable<Response<APIResult>> readMessage(@Body JSONObject body);
}
