/*
 * Wraps MessageApiService calls and turns each raw Response into a checked APIResult through the
 * shared preprocessFunction. Where a call needs it, the result's data string is then parsed with
 * fastjson. Failures are exceptions thrown inside map, which RxJava delivers to subscribers as
 * onError. The only state held is the injected service.
 */
package org.belsaria.pashanhu.message.data;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

import org.belsaria.pashanhu.common.api.APIError;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;

public class MessageRemoteRepository {

    private MessageApiService messageApiService;

    public MessageRemoteRepository(MessageApiService messageApiService) {
        this.messageApiService = messageApiService;
    }

    /**
     * A response with no body becomes an APIException with the HTTP code and message. An
     * unsuccessful APIResult becomes a login-required APIException when its code marks the access
     * token as invalid, or else the result's own exception. A Set-Cookie header, when present, is
     * copied onto the result.
     */
    Function<Response<APIResult>, APIResult> preprocessFunction = response -> {
        if (response != null && response.body() == null)
            throw new APIException(response.code(), response.message());

        if (!response.body().isSuccessful()) {
            Log.v("TopicRemoteDataSource", response.message());
            int code = response.body().getCode();
            if (APIError.isAccessTokenInvalid(code))
                throw new APIException(code, "请先登录");
            else
                throw response.body().getException();
        }

        APIResult result = response.body();

        if (response.headers().names().contains("Set-Cookie"))
            result.setCookie(response.headers().get("Set-Cookie"));

        return result;
    };

    protected Observable<List<Msg>> msgbox(String username, int page) {

        // The type is fixed to system. The data string is parsed as an object, and its msgs array
        // is re-serialized and parsed into a list of Msg.
        return messageApiService.msgbox(page, "system", username).map(preprocessFunction).map(result -> {
            return JSON.parseArray(JSON.parseObject(result.getData()).getJSONArray("msgs").toJSONString(), Msg.class);
        });
    }

    protected Observable<APIResult> sendMessage(String msg, long resourceId, String resourceType) {

        return messageApiService.sendMessage(msg, resourceId, resourceType).map(preprocessFunction);
    }

    protected Observable<JSONObject> unreadCount() {
        // Yields the data field parsed as a JSONObject and leaves its keys to the caller.
        return messageApiService.unreadCount("").map(preprocessFunction).map(response -> JSON.parseObject(response.getData()));
    }

    protected Observable<APIResult> deleteMessage(long msgId) {
        // Delete and read build the same body, the message id under the key id.
        JSONObject data = new JSONObject();
        data.put("id", msgId);
        return messageApiService.deleteMessage(data).map(preprocessFunction);
    }

    protected Observable<APIResult> readMessage(long msgId) {
        JSONObject data = new JSONObject();
        data.put("id", msgId);
        return messageApiService.readMessage(data).map(preprocessFunction);
    }
}
