/*
 * Singleton, created lazily, that wraps AttachmentApiService to upload, list and delete
 * attachments. Its constructor builds one Retrofit instance whose OkHttp client logs requests at
 * basic level, adds the access token and device id through JMFRequestInterceptor, and allows
 * ten-minute reads and writes. Each public call sends the raw response through preprocessFunction,
 * which turns HTTP and API failures into exceptions. fastjson then parses the data payload into
 * model objects.
 */
package org.belsaria.pashanhu.topic.attachment.api.source;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.APIError;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.JMFRequestInterceptor;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.attachment.api.model.Attachment;
import org.belsaria.pashanhu.topic.utils.CountingRequestBody;
import org.belsaria.pashanhu.topic.utils.StreamRequestBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AttachmentRepository {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AttachmentRepository sInstance = null;

    public static AttachmentRepository getInstance() {
        if (sInstance == null) {
            sInstance = new AttachmentRepository();
        }
        return sInstance;
    }

    private final AttachmentApiService attachmentApiService;
    private AttachmentRepository() {
        attachmentApiService = createFileRetrofit().create(AttachmentApiService.class);
    }

    private Retrofit createFileRetrofit() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient fileOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(new JMFRequestInterceptor(new JMFRequestInterceptor.AccessTokenGetter() {
                    @Override
                    public String getToken() {
                        LoginComponentService loginComponentService =
                                (LoginComponentService) ServiceHub.getInstance()
                                        .getComponentService(LoginComponentService.class);
                        return loginComponentService.getCurrentAccessToken();
                    }

                    @Override
                    public String getDeviceId() {
                        LoginComponentService loginComponentService =
                                (LoginComponentService) ServiceHub.getInstance()
                                        .getComponentService(LoginComponentService.class);
                        return loginComponentService.getCurrentDeviceId();
                    }
                }))
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();

        // Gson parses the response bodies, but APIResult is built by its own fromJson from the raw
        // JSON tree instead of by field reflection.
        Gson deGson = new GsonBuilder()
                .registerTypeAdapter(APIResult.class, (JsonDeserializer<Object>) (json, typeOfT, context) ->
                        APIResult.fromJson(json))
                .create();
        return new Retrofit.Builder()
                .baseUrl(JMFEnvironment.getApiDomainWithScheme())
                .client(fileOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create(deGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The file body is read from the opener, with the given size declared as its length. When a
     * listener is passed, the body is wrapped so the listener is told about bytes as they are
     * written. The file goes in the form part "obj" under its file name, and publicityId goes in a
     * text/plain part. The response data is parsed as a single Attachment.
     */
    public Observable<Attachment> uploadAttachment(StreamRequestBody.Opener opener, String filename,
                                                   long size, int publicityId,
                                                   CountingRequestBody.Listener countingProgressListener) {
        HashMap<String,RequestBody> map = new HashMap<>();
        RequestBody requestFile = StreamRequestBody.create(MediaType.parse("*/*"),opener,size);
        if (countingProgressListener!=null) {
            requestFile = new CountingRequestBody(requestFile,countingProgressListener);
        }
        MultipartBody.Part file = MultipartBody.Part.createFormData("obj", filename, requestFile);
        map.put("publicityId",RequestBody.create(MediaType.parse("text/plain"),String.valueOf(publicityId)));
        return attachmentApiService.uploadAttachment(file, map)
                .map(preprocessFunction)
                .map(result -> JSON.parseObject(result.getData(),Attachment.class));
    }

    /**
     * Maps a raw response to its APIResult or throws. A missing body throws APIException with the
     * HTTP code and message. A body that reports failure throws APIException with a fixed message
     * when APIError treats its code as an invalid access token, and otherwise throws the body's
     * own exception. On success, any Set-Cookie header is copied onto the result. Because it runs
     * inside map, a thrown exception reaches subscribers as onError.
     */
    Function<Response<APIResult>,APIResult> preprocessFunction = response -> {
        if (response != null && response.body() == null) {
            throw new APIException(response.code(), response.message());
        }
        if (!response.body().isSuccessful()) {
            Log.v("TopicRemoteDataSource", response.message());
            int code = response.body().getCode();
            if (APIError.isAccessTokenInvalid(code)) {
                throw new APIException(code, "请先登录");
            } else {
                throw response.body().getException();
            }
        } else {
            APIResult result = response.body();
            if (response.headers().names().contains("Set-Cookie")) {
                result.setCookie(response.headers().get("Set-Cookie"));
            }
            return result;
        }
    };

    /**
     * Posts {"publicityId": id} and parses the data as a JSON array of Attachment.
     */
    public Observable<List<Attachment>> fetchAttachmentList(int publicityId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("publicityId",publicityId);
        return attachmentApiService.listAttachments(jsonObject)
                .map(preprocessFunction)
                .map(result -> JSON.parseArray(result.getData(),Attachment.class));
    }

    /**
     * Deletes by resourceId, for example {"resourceId": 42}, and hands the checked APIResult
     * itself to the caller.
     */
    public Observable<APIResult> deleteAttachment(long attachmentId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("resourceId",attachmentId);
        return attachmentApiService.deleteAttachment(jsonObject)
                .map(preprocessFunction);
    }
}
