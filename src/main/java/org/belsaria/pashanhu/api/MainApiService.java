/*
 * Retrofit declarations for three GET calls that return the raw Response around an APIResult. Both
 * checkH5Update variants hit the same path, and the second adds a version query parameter.
 */
package org.belsaria.pashanhu.api;

import io.reactivex.Observable;

import org.belsaria.pashanhu.common.api.APIResult;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MainApiService {

    @GET("/api/media/get/")
    Observable<Response<APIResult>> checkH5Update();

    @GET("/api/media/get/")
    Observable<Response<APIResult>> checkH5Update(@Query("version") String version);

    @GET("/api/mobile_app/version/get/")
    Observable<Response<APIResult>> getVersionInfo();
}
