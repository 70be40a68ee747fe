/*
 * Declares the backend's HTTP endpoints as Retrofit annotations, from which Retrofit builds the
 * implementation. They cover SMS codes, registration, token issue and refresh, topics, comments
 * and votes, profiles, open-account login, the message box and update checks. Every method returns
 * an RxJava Observable that emits the full retrofit2 Response around an APIResult, so callers see
 * the HTTP status and headers beside the body, and nothing is sent until it is subscribed. Most
 * /api/ paths take form fields, many /api2/ paths take a JSON body, and verifyCode, register and
 * resetPassword take the Cookie header as a parameter.
 */
package org.belsaria.pashanhu.api;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.belsaria.pashanhu.api.entity.request.api2.OAValidateRequest;
import org.belsaria.pashanhu.api.entity.request.api2.PublishTopicRequest2;
import org.belsaria.pashanhu.api.entity.request.api2.UpdateProfileRequest2;
import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The "@: NOAUTH" header appears on the SMS, registration, token and logged-out profile endpoints
 * and is sent as an ordinary request header. Two names are overloaded. publish goes to the JSON
 * /api2/topic/new/ path when given a PublishTopicRequest2 and to the form /api/topic/new/ path
 * when given separate fields. checkH5Update differs only by the optional version query.
 */
public interface JMFApiService {

    // 获取验证码
    @POST("/api/sms/send_code/")
    @Headers("@: NOAUTH")
    @FormUrlEncoded
    Observable<Response<APIResult>> getVerifyCode(@Field("mobile") String mobile, @Field("vstype") String vstype, @Field("isvoice") boolean isVoice);

    // 发送短信验证码
    @POST("/api/sms/send_code/")
    @Headers( {"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    @FormUrlEncoded
    Observable<Response<APIResult>> sendCode(@Field("mobile") String mobile, @Field("vstype") String vstype, @Field("isvoice") boolean isVoice);

    // 验证短信验证码
    @POST("/api/sms/verify_code/")
    @Headers( {"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    @FormUrlEncoded
    Observable<Response<APIResult>> verifyCode(@Header("Cookie") String cookie, @Field("code") String smsCode,
                                               @Field("mobile") String mobile, @Field("vstype") String vstype);

    // 注册用户
    @POST("/api/user/register/")
    @Headers( {"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    @FormUrlEncoded
    Observable<Response<APIResult>> register(@Header("Cookie") String cookie, @Field("username") String username,
                                             @Field("mobile") String mobile, @Field("password") String password,
                                             @Field("domain") String domain);

    // 重置密码
    @POST("/api/user/reset_password/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    Observable<Response<APIResult>> resetPassword(@Header("Cookie") String cookie, @Field("password") String passwod);

    // 获取用户token
    @POST("/api/token/auth/")
    @Headers( {"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    @FormUrlEncoded
    Observable<Response<APIResult>> oauth(@Field("username") String username, @Field("password") String password,
                                          @Field("domain") String domain);

    // 刷新用户token
    @POST("/api/token/refresh/")
    @Headers( {"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    @FormUrlEncoded
    Observable<Response<APIResult>> refresh(@Field("refresh") String refresh);

    // 发布话题
    @POST("/api2/topic/new/")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> publish(@Body PublishTopicRequest2 request2);

    // 发布话题
    @POST("/api/topic/new/")
    @FormUrlEncoded
    Observable<Response<APIResult>> publish(@Field("node") String nodeId, @Field("title") String title,
                                            @Field("content") String content, @Field("attachments") String attachments,
                                            @Field("content_type") String contentType, @Field("owner_type") String ownerType,
                                            @Field("owner_id") String ownerId);

    // 发布评论
    @POST("/api/topic/comment/add/")
    @FormUrlEncoded
    Observable<Response<APIResult>> comment(@Field("topic_id") String topicId, @Field("content") String content,
                                            @Field("reply_user_name") String reply_user_name);

    // 点赞
    @POST("/api/vote/")
    @FormUrlEncoded
    Observable<Response<APIResult>> vote(@Field("type") String type, @Field("id") String topicId);

    // 话题详情v2
    @GET("/api2/topic/detail/{topic_id}")
    Observable<Response<APIResult>> topic(@Path("topic_id") int topicId);

    // 项目首页的 topic feeds v2
    @GET("/api2/topic/list/")
    Observable<Response<APIResult>> topics(@Query("topic_id") long lastTopicId,
                                           @Query("type") String type);

    // 推荐 feeds
    @GET("/api/featured/")
    Observable<Response<APIResult>> featured();

    // 项目列表，支持分页
    @GET("/api2/project/list/")
    Observable<Response<APIResult>> projects(@Query("lastProjectOffset") long lastProjectOffset,
                                             @Query("lastActivityOffset") long lastActivityOffset,
                                             @Query("lastTopicOffset") long lastTopicOffset);

    // 个人用户发布topic feeds
    @GET("/api/user/topics/")
    Observable<Response<APIResult>> userTopics(@Query("username") String username, @Query("page_num") int page_num);

    // 获取用户配置的信息
    @POST("/api/config/get/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<Response<APIResult>> getConfig();

    // 用户配置项目
    @POST("/api2/config/")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> userConfig();


    // 未登录用户获取其他用户的个人信息 v1
    @POST("/api/user/profile/")
    @FormUrlEncoded
    @Headers( {"Content-Type: application/x-www-form-urlencoded", "@: NOAUTH"})
    Observable<Response<APIResult>> profile(@Field("username") String username);

    // 获取个人用户信息 v2
    @GET("/api2/user/profile_info")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> profileV2(@Query("username") String username);

    // 更新个人用户信息
    @POST("/api2/user/profile/")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> updateProfile(@Body JSONObject profileJsonObj);

    // 更新个人用户信息 v2
    @POST("/api2/user/profile")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> updateProfile2(@Body UpdateProfileRequest2 updateProfile);

    // 更改手机号
    @POST("/api/user/user_change_mobile/")
    @FormUrlEncoded
    Observable<Response<APIResult>> changePhone(@Field("new_mobile") String new_mobile, @Field("code") String code);

    // 修改密码
    @POST("/api/user/change_password/")
    @FormUrlEncoded
    Observable<Response<APIResult>> changePassword(@Field("origin_password") String originPwd, @Field("new_password") String newPwd);

    // 上传文件
    @POST("/api/file/upload/")
    @Headers("enctype: application/x-www-form-urlencoded")
    @Multipart
    Observable<Response<APIResult>> uploadFile(@PartMap HashMap<String, RequestBody> map);

    /**
     * 登录token申请
     */
    @POST("/api2/user/tokenApply/")
    @FormUrlEncoded
    Observable<Response<APIResult>> openAccountTokenLogin(@Field("openAccountId") String openAccountId,
                                                          @Field("uuid") String uuid,
                                                          @Field("loginStateExpire") int loginStateExpire,
                                                          @Field("tokenTimesTamp") int tokenTimesTamp);

    /**
     * Looks up a profile by openAccountId with a GET on the path that updateProfile2 POSTs to, so
     * only the verb and the query tell the two apart. Unlike profileV2, it sets no JSON content
     * type.
     */
    @GET("/api2/user/profile")
    Observable<Response<APIResult>> profileOpenAccount(@Query("openAccountId") String openAccountId );

    /**
     * OA登录token验证
     */
    @POST("/api2/user/token_validate/")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> openAccountAction(@Body OAValidateRequest oaValidate);

    /**
     * token_validate_openaccount
     *
     * @param tokenValidate
     * @return
     */
    @POST("/api2/identity/openaccount_token_validate")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> openAccountTokenValidate(@Body JSONObject tokenValidate);

    /**
     * 注销OA登录状态
     */
    @POST("/api2/user/log_out/")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> openAccountLogout();

    // 获取我收到的信息
    @POST("/api/msgbox/dialog/")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<Response<APIResult>> msgbox(@Field("page_num") int page_num,
                                           @Field("type") String type,
                                           @Field("username") String username);

    // 获取我收到的消息数量
    @POST("/api/msgbox/unread_count/")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Observable<Response<APIResult>> unreadCount(@Field("placeholder") String placeholder);

    /**
     * 获取最新H5打包资源
     */
    @GET("/api/media/get/")
    Observable<Response<APIResult>> checkH5Update();

    @GET("/api/media/get/")
    Observable<Response<APIResult>> checkH5Update(@Query("version") String version);


    /**
     * A bare GET with no parameters and no extra headers; turning the APIResult payload into a
     * concrete type is left to the caller.
     */
    @GET("/api/mobile_app/version/get/")
    Observable<Response<APIResult>> getVersionInfo();

    /**
     * Although this is a POST, all three values go into the URL query string and the request has
     * no body. Retrofit URL-encodes the message text, and resourceId is written in decimal, so 42
     * becomes resource_id=42.
     */
    @POST("/api2/msg/send/")
    Observable<Response<APIResult>> sendMessage(@Query("msg") String message, @Query("resource_id") long resourceId, @Query("resource_type") String resourceType);

    /**
     * The interface fixes only the path and the JSON content type. Which keys the JSONObject
     * carries is up to the caller, and the converter serializes it as given.
     */
    @POST("/api2/msg/readed/")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> readMessage(@Body JSONObject params);

    /**
     * Follows the same convention as readMessage: an arbitrary JSONObject body sent as JSON.
     */
    @POST("/api2/msg/deletion/")
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> deleteMessage(@Body JSONObject params);


    @FormUrlEncoded
    @POST("/api2/topic/enroll")
    Observable<Response<APIResult>> requirementEnroll(@Field("topicId") long topic, @Field("comment") String comment);
}
