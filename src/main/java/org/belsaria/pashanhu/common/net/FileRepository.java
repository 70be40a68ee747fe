package org.belsaria.pashanhu.common.net;

import com.google.gson.Gson;

import io.reactivex.Flowable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.belsaria.pashanhu.api.JMFApi;

/**
 * File uploads through {@link JMFApi#file()} (POST /api2/file/upload/).
 */
public class FileRepository {

    private static volatile FileRepository sInstance;

    private final Gson gson = new Gson();

    public static FileRepository getInstance() {
        if (sInstance == null) {
            synchronized (FileRepository.class) {
                if (sInstance == null) {
                    sInstance = new FileRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uploads the file as the multipart part "obj" and emits the URL the server stored it under.
     */
    public Flowable<String> uploadFile(String path) {
        File file = new File(path);
        MultipartBody.Part part = MultipartBody.Part.createFormData("obj", file.getName(),
                RequestBody.create(MediaType.parse("*/*"), file));
        // FileUploadResult keeps its url in a package-private field that only Gson reads.
        return JMFApi.file().uploadFile(part)
                .map(result -> gson.toJsonTree(result).getAsJsonObject().get("url").getAsString());
    }
}
