package org.belsaria.pashanhu.api;

import io.reactivex.Flowable;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.belsaria.pashanhu.api.model.FileUploadResult;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * 文件管理
 */
public interface FileApiService {
    /**
     * Each map entry is sent as one multipart part named by its key.
     */
    @Headers("enctype: application/x-www-form-urlencoded")
    @Multipart
    @POST("/api2/file/upload/")
    Flowable<FileUploadResult> uploadFile(@PartMap() HashMap<String, RequestBody> params);
}
