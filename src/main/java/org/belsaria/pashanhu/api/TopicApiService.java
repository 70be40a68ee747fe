/*
 * Retrofit calls for topics: a list queried by topic_id and type, answered as a Single, plus a
 * form-encoded comment and vote, each answered as an Observable.
 */
package org.belsaria.pashanhu.api;

import io.reactivex.Observable;
import io.reactivex.Single;

import org.belsaria.pashanhu.api.model.LikeResult;
import org.belsaria.pashanhu.api.model.Topic;
import org.belsaria.pashanhu.api.model.TopicListResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 话题
 */
public interface TopicApiService {
    @GET("/api2/topic/list/")
    Single<TopicListResult> topics(@Query("topic_id") long lastTopicId, @Query("type") String type);

    /**
     * Retrofit drops a form field whose value is null, so a null replyUserName sends only topic_id
     * and content.
     */
    @POST("/api/topic/comment/add/")
    @FormUrlEncoded
    Observable<Topic.CommentInfo> comment(@Field("topic_id") String topicId, @Field("content") String content,
                                          @Field("reply_user_name") String replyUserName);

    /**
     * Both fields are strings, so numeric ids must be converted by the caller.
     */
    @POST("/api/vote/")
    @FormUrlEncoded
    Observable<LikeResult> like(@Field("type") String type, @Field("id") String id);
}
