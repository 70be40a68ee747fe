/*
 * Retrofit endpoint declarations for app configuration, each answered as an Observable: an H5
 * package version check with or without a version query, the app version check, and the boot
 * animation settings.
 */
package org.belsaria.pashanhu.api;

import io.reactivex.Observable;

import org.belsaria.pashanhu.api.model.AppVersion;
import org.belsaria.pashanhu.api.model.H5PackageVersion;
import org.belsaria.pashanhu.api.model.SplashInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConfigApiService {
    @GET("/api/media/get/")
    Observable<H5PackageVersion> checkH5Update();

    @GET("/api/media/get/")
    Observable<H5PackageVersion> checkH5Update(@Query("version")String version);

    @GET("/api/mobile_app/version/get/")
    Observable<AppVersion> checkUpdate();

    @GET("/api2/config/bootAnimation")
    Observable<SplashInfo> splashConfig();
}
