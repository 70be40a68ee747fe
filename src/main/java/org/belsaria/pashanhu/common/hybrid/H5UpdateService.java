/*
 * Runs as an IntentService started by H5UpdateManager.checkUpdate and reads the recorded H5
 * version from Hawk. It asks ConfigRepository for the latest package, and acts if a newer one with
 * a URL and version comes back. It then downloads the package into filesDir/h5 as <version>.zip,
 * checks its MD5 when one is given, and unzips it into filesDir/h5/<version>. One failed attempt
 * is retried, and on success the new version is recorded, so getCurrentDirectory points at it from
 * then on. compareVersions is also used by H5UpdateManager to order dotted version strings.
 */
package org.belsaria.pashanhu.common.hybrid;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.crash.CrashReporter;
import org.belsaria.pashanhu.common.log.JMFLog;
import org.belsaria.pashanhu.common.utils.FileUtils;
import org.belsaria.pashanhu.common.utils.HashUtil;
import org.belsaria.pashanhu.common.utils.JMFDownloader;
import org.belsaria.pashanhu.common.utils.ZipUtil;
import org.belsaria.pashanhu.data.ConfigRepository;

public class H5UpdateService extends IntentService {

    private static final String TAG = H5UpdateService.class.getSimpleName();

    public H5UpdateService() {
        super("H5UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Check for updates of h5");

        final String localVersion = Hawk.get(H5UpdateManager.KEY_H5_LOCAL_VERSION);

        ConfigRepository.getH5PackageUpdate(localVersion)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(h5PackageVersion -> {
                    // A null local version always qualifies; otherwise the remote must differ and
                    // not compare higher. For example, local "1.2" against remote "1.10" compares
                    // 2 with 10, gives -1 and downloads; an empty local version compares "" with
                    // the first remote segment as text, which is also negative.
                    if (!TextUtils.isEmpty(h5PackageVersion.url) && !TextUtils.isEmpty(h5PackageVersion.version) && (localVersion == null || !h5PackageVersion.version.equals(localVersion) && (compareVersions(localVersion, h5PackageVersion.version) <= 0))) {
                        // We have a potential new version to update. Download and verify it now, as it gets ready the next time an app is launched
                        JMFLog.d("New H5 package version found, try to download it");

                        // A failed download, check or unzip is retried exactly once with the same
                        // arguments.
                        boolean result = downloadH5Resource(h5PackageVersion.url, h5PackageVersion.version, h5PackageVersion.md5);
                        if (!result) {
                            result = downloadH5Resource(h5PackageVersion.url, h5PackageVersion.version, h5PackageVersion.md5);
                        }
                        if (result) {
                            JMFLog.d("H5 package downloaded successfully!");
                        }
                        if (result) {
                            // Recording the version switches the active folder; the older
                            // version's folder is not removed here.
                            H5UpdateManager.getInstance().updateLocalVersion(h5PackageVersion.version);
                        }
                    }
                }, new ExceptionAction(getApplicationContext()) {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        JMFLog.e(throwable.getMessage());
                    }
                });

    }

    /**
     * Download h5 resource archive from given url
     *
     * @param url Download url
     * @param version Version of resources
     * @param md5   Optional md5 to check with given remote resources
     * @return false if failed to download or verify resources, true if successfully updated local resources
     */
    private boolean downloadH5Resource(String url, String version, String md5) {
        // Same h5 folder that H5UpdateManager uses, so downloaded versions sit beside the
        // extracted bundled one.
        File targetDirectory = new File(getFilesDir(), "h5");
        File output = null;
        try {
            // A download exception is reported as ERROR_H5_DOWNLOAD and leaves output null, which
            // falls through to the empty-package log.
            output = JMFDownloader.download(url, version + ".zip", targetDirectory);
        } catch (Exception e) {
            CrashReporter.onError("ERROR_H5_DOWNLOAD", e.getMessage());
            e.printStackTrace();
        }

        if (output != null && output.exists()) {
            // 解压缩
            if (verify(output, md5)) {
                // The downloaded zip stays in the h5 folder after it is extracted.
                return unzipPackage(output, new File(targetDirectory, version));
            }

        } else {
            JMFLog.e("H5 package downloaded to be empty");
        }

        return false;
    }

    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Check downloaded package file with expected md5
     */
    private boolean verify(File packageFile, String md5) {
        // A null or empty md5 skips the check and accepts the file.
        return TextUtils.isEmpty(md5) || md5.equals(HashUtil.getFileMD5(packageFile));
    }

    private boolean unzipPackage(File packageFile, File targetDir) {
        boolean success = true;
        try {
            ZipUtil.unzip(packageFile, targetDir);
        } catch (IOException e) {
            success = false;
            CrashReporter.onError("ERROR_H5_UNZIP", e.getMessage());
            JMFLog.e("Failed to extract h5 package");
            e.printStackTrace();
            // On failure the partly extracted folder is deleted, and returning false keeps the
            // version from being recorded.
            FileUtils.delete(targetDir);
        }

        return success;
    }
}
