/*
 * Retrofit interface for the attachment endpoints; each path is resolved against the base URL that
 * AttachmentRepository sets. Uploads are multipart posts, while listing and deletion post a JSON
 * body. Each call yields the raw Response wrapping an APIResult, so callers can check the status,
 * body and headers themselves.
 */
package org.belsaria.pashanhu.topic.attachment.api.source;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface AttachmentApiService {
    String UPLOAD_FILE="/api2/file/upload/";
    /**
     * Each entry in the map becomes its own form part, named by its key.
     */
    @Multipart
    @Headers("enctype: application/x-www-form-urlencoded")
    @POST(UPLOAD_FILE)
    Observable<Response<APIResult>> uploadFile(
            @PartMap HashMap<String,RequestBody> body);

    String UPLOAD_ATTACHMENT="/api2/publicity/resource/upload_v2";
    /**
     * The file part carries its file name; each key of the map becomes the name of another part.
     */
    @Multipart
    @Headers("enctype: application/x-www-form-urlencoded")
    @POST(UPLOAD_ATTACHMENT)
    Observable<Response<APIResult>> uploadAttachment(
            @Part MultipartBody.Part file, @PartMap HashMap<String,RequestBody> body);

    String LIST_ATTACHMENTS="/api2/publicity/resources_v2";
    /**
     * The repository sends the filter as JSON, for example {"publicityId": 7}.
     */
    @POST(LIST_ATTACHMENTS)
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> listAttachments(@Body JSONObject jsonObject);

    String DELETE_ATTACHMENT="/api2/publicity/resource/deletion";
    @POST(DELETE_ATTACHMENT)
    @Headers("Content-Type: application/json;charset=utf-8")
    Observable<Response<APIResult>> deleteAttachment(@Body JSONObject jsonObject);
}
