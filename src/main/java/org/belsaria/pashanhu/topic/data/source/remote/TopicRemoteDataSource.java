/*
 * Turns raw Retrofit responses into parsed topic and project data. Every endpoint result first
 * passes through one shared preprocessing function, which turns an empty body or an unsuccessful
 * result into an exception and copies a Set-Cookie header onto the result. Each call's own mapping
 * then parses the result's data string with fastjson. Only publishPost picks its threads; the
 * other streams run where the caller subscribes them.
 */
package org.belsaria.pashanhu.topic.data.source.remote;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.belsaria.pashanhu.common.api.APIError;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.topic.data.model.Project;
import org.belsaria.pashanhu.topic.data.model.Topic;

import retrofit2.Response;

public class TopicRemoteDataSource {
    /**
     * Shared by every request here. For an unsuccessful body it throws an APIException with a
     * login prompt when the code marks the access token invalid; otherwise it throws the exception
     * the body supplies. Thrown inside map, the error ends the stream through onError.
     */
    Function<Response<APIResult>, APIResult> preprocessFunction = (Response<APIResult> response) -> {
        // 因为 response.body 可能为空，因此需要对返回的null数据进行特殊的处理
        if (response != null && response.body() == null) {
            // Retrofit leaves the body null for non-2xx replies, so the HTTP code and message
            // become the exception instead.
            throw new APIException(response.code(), response.message());
        }

        if (!response.body().isSuccessful()) {
            Log.v("TopicRemoteDataSource", response.message());
            int code = response.body().getCode();
            if (APIError.isAccessTokenInvalid(code)) {
                throw new APIException(code, "请先登录");
            }
            throw response.body().getException();
        }

        APIResult apiResult = response.body();
        // Only one value is kept: OkHttp's headers().get returns the last value when the header
        // repeats.
        if (response.headers().names().contains("Set-Cookie")) {
            apiResult.setCookie(response.headers().get("Set-Cookie"));
        }

        return apiResult;
    };


    private TopicApiService topicApiService;

    public TopicRemoteDataSource(TopicApiService topicApiService) {
        this.topicApiService = topicApiService;
    }

    public Single<List<Topic>> getTopicList(long topicId) {
        return topicApiService
            .topics(topicId, "")
            .map(preprocessFunction)
            .flatMap(response -> {
                // The topics array inside data is re-serialized and parsed as Topic. Entries of
                // type XQ are removed, so five topics with two XQ entries yield three.
                List<Topic> list = JSON.parseArray(JSON.parseObject(response.getData()).getJSONArray("topics").toJSONString(), Topic.class);
                return io.reactivex.Observable
                    .fromIterable(list)
                    .filter(x -> !x.type.equals("XQ"))
                    .toList();
            });
    }

    public Observable<Boolean> likeTopic(@NonNull long topicId) {
        return topicApiService.vote("topic", String.valueOf(topicId))
            .map(preprocessFunction)
            .map(apiResult -> JSON.parseObject(apiResult.getData()).get("status").equals("unvote"));
    }

    public Observable<APIResult> comment(String topic_id, String content, String reply_to) {
        return topicApiService.comment(topic_id, content, reply_to).map(preprocessFunction);
    }

    public Observable<APIResult> uploadFile(String path) {
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        // For a.png the part's header reads form-data; name="obj"; filename="a.png".
        MultipartBody.Part part = MultipartBody.Part.createFormData("obj", file.getName(), requestFile);

        return topicApiService.uploadFile(part).map(preprocessFunction);
    }

    public Observable<APIResult> publishPost(String topicTitle, String topic_content, String processedTopicAttachment, String owner_type, String owner_id) {
        // Unlike the other calls, this one subscribes on the IO scheduler and delivers on the
        // Android main thread itself.
        return topicApiService.publish("Discuss", topicTitle, topic_content, processedTopicAttachment, "MD", owner_type, owner_id)
            .map(preprocessFunction)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Asks for page 1 with pageSize 1000, so at most 1000 projects come back. listType 4 is the
     * only difference from myProjects, which sends 1.
     */
    public Observable<List<Project>> followingProjects() {
        JSONObject params = new JSONObject();
        params.put("listType", 4);
        params.put("pageNumber", 1);
        params.put("pageSize", 1000);
        return topicApiService.userProjects(params)
            .map(preprocessFunction)
            .map(response -> JSON.parseArray(JSON.parseObject(response.getData()).getJSONArray("items").toJSONString(), Project.class))
            .toObservable();
    }


    /**
     * Same request shape as followingProjects. The items array under data is parsed into Project
     * objects.
     */
    public Observable<List<Project>> myProjects() {
        JSONObject params = new JSONObject();
        params.put("listType", 1);
        params.put("pageNumber", 1);
        params.put("pageSize", 1000);
        return topicApiService.userProjects(params)
            .map(preprocessFunction)
            .map(response -> JSON.parseArray(JSON.parseObject(response.getData()).getJSONArray("items").toJSONString(), Project.class))
            .toObservable();
    }

    public Single<Project> getProject(int projectId) {
        JSONObject params = new JSONObject();
        // The detail object nested in data is re-serialized and parsed into one Project.
        params.put("id", projectId);
        return topicApiService.getProject(params)
            .map(preprocessFunction)
            .map(response -> JSON.parseObject(JSON.parseObject(response.getData())
                .getJSONObject("detail").toJSONString(), Project.class));
    }
}
