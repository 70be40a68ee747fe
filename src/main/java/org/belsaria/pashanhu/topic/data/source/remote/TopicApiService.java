/*
 * Declares the Retrofit endpoints used by the remote topic source. Each one returns the raw
 * Response around an APIResult, so the caller can check the body, the status and the headers
 * itself.
 */
package org.belsaria.pashanhu.topic.data.source.remote;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.MultipartBody;

import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface TopicApiService {

    /**
     * topic_id chooses the list. The remote source sends 0 for the home timeline and always sends
     * an empty type.
     */
    @GET("/api2/topic/list/")
    Single<Response<APIResult>> topics(@Query("topic_id") long topic_id, @Query("type") String type);

    /**
     * id travels as text: the remote source passes the topic id through String.valueOf and uses
     * type topic.
     */
    @FormUrlEncoded
    @POST("/api/vote/")
    Observable<Response<APIResult>> vote(@Field("type") String type, @Field("id") String id);

    /**
     * The reply_to argument is sent under the form field reply_user_name.
     */
    @FormUrlEncoded
    @POST("/api/topic/comment/add/")
    Observable<Response<APIResult>> comment(@Field("topic_id") String topic_id, @Field("content") String content, @Field("reply_user_name") String reply_to);

    /**
     * The file travels as the part obj with its file name; see TopicRemoteDataSource.uploadFile.
     */
    @Headers("enctype: application/x-www-form-urlencoded")
    @Multipart
    @POST("/api2/file/upload/")
    Observable<Response<APIResult>> uploadFile(@Part MultipartBody.Part file);

    /**
     * The remote source fixes node to Discuss and content_type to MD. attachments arrives as an
     * already prepared string.
     */
    @FormUrlEncoded
    @POST("/api/topic/new/")
    Observable<Response<APIResult>> publish(@Field("node") String node,
                                         @Field("title") String title,
                                         @Field("content") String content,
                                         @Field("attachments") String attachments,
                                         @Field("content_type") String contentType,
                                         @Field("owner_type") String ownerType,
                                         @Field("owner_id") String ownerId
    );


    // 获取项目详情
    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/api2/v2/project/detail")
    Single<Response<APIResult>> getProject(@Body JSONObject params);

    // 获取项目列表
    @Headers("Content-Type: application/json;charset=utf-8")
    @POST("/api2/v2/project/list4user")
    Single<Response<APIResult>> userProjects(@Body JSONObject params);
}
