package org.belsaria.pashanhu.api;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import org.belsaria.pashanhu.api.model.FileUploadResult;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 文件管理
 */
public interface FileApiService {
    /**
     * The file travels as the part obj with its file name; see FileRepository.uploadFile.
     */
    @Headers("enctype: application/x-www-form-urlencoded")
    @Multipart
    @POST("/api2/file/upload/")
    Flowable<FileUploadResult> uploadFile(@Part MultipartBody.Part file);
}
