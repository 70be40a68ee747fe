/*
 * Fetches, caches and serves splash-screen settings, and checks for H5 package updates, using the
 * remote config API and a JSON copy of the splash stored in Hawk under one key. The remote path
 * drops responses without an image and clears the cache for them, skips responses equal to an
 * entry whose image was already downloaded, and otherwise downloads the image and stores the info
 * with its local file path. The cached path reads that entry back and emits it only inside its
 * start and end time window.
 */
package org.belsaria.pashanhu.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;

import java.util.Calendar;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.model.H5PackageVersion;
import org.belsaria.pashanhu.api.model.SplashInfo;
import org.belsaria.pashanhu.common.utils.JMFDownloader;

public class ConfigRepository {

    /**
     * Hawk key for the serialized SplashInfo, including the cachedImage path written after
     * download.
     */
    private static final String CONFIG_SPLASH = "config_splash_screen";

    public static Observable<SplashInfo> getRemoteSplashConfig() {
        return JMFApi.config().splashConfig()
                .filter(result -> {
                    // An empty image URL means no splash is configured, so the stored one is
                    // removed and nothing is emitted.
                    boolean valid = !TextUtils.isEmpty(result.imgUrl);
                    if (!valid) {
                        Hawk.delete(CONFIG_SPLASH);
                    }
                    return valid;
                })
                .filter(result -> {
                    boolean toDownload = true;
                    if (Hawk.contains(CONFIG_SPLASH)) {
                        String localSplashJson = Hawk.get(CONFIG_SPLASH);
                        SplashInfo localSplash = JSON.parseObject(localSplashJson, SplashInfo.class);
                        // Relies on SplashInfo.equals; a match whose cachedImage is set means an
                        // earlier download was recorded, so no download happens and nothing is
                        // emitted.
                        if (localSplash != null && !TextUtils.isEmpty(localSplash.cachedImage) && result.equals(localSplash)) {
                            toDownload = false;
                        }
                    }
                    return toDownload;
                })
                .flatMap(splashConfig -> JMFDownloader.downloadAsync(splashConfig.imgUrl, "jmf.splash", Globals.getApplication().getCacheDir()).map(file -> {
                    // The cache is written only after the download succeeds, so a failed download
                    // leaves the previous entry in place.
                    splashConfig.cachedImage = file.getAbsolutePath();
                    Hawk.put(CONFIG_SPLASH, JSON.toJSONString(splashConfig));
                    return splashConfig;
                }));
    }

    public static Observable<SplashInfo> getCachedSplashConfig() {
        return Observable.create(e -> {
            if (Hawk.contains(CONFIG_SPLASH)) {
                String splashConfigRaw = Hawk.get(CONFIG_SPLASH);
                SplashInfo splashInfo = JSON.parseObject(splashConfigRaw, SplashInfo.class);
                // Seconds since the epoch; both bounds are exclusive, so a currentTime equal to
                // endTime is rejected.
                long currentTime = Calendar.getInstance().getTimeInMillis() / 1000L;
                if (currentTime > splashInfo.startTime &&
                        currentTime < splashInfo.endTime &&
                        !TextUtils.isEmpty(splashInfo.cachedImage)) {
                    e.onNext(splashInfo);
                } else {
                    // Emits an error rather than completing empty, so subscribers treat onError as
                    // the no-splash case.
                    e.onError(new Throwable("No valid splash exists"));
                }
            } else {
                e.onError(new Throwable("No valid splash exists"));
            }
        });
    }

    public static Observable<H5PackageVersion> getH5PackageUpdate(String currentVersion) {
        // A null or empty version calls the parameterless check.
        return TextUtils.isEmpty(currentVersion)
                ? JMFApi.config().checkH5Update()
                : JMFApi.config().checkH5Update(currentVersion);
    }

}
