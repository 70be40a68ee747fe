/*
 * Keeps H5 web resources under filesDir/h5/<version>, with the active version name stored in Hawk.
 * initialize extracts the bundled zip from assets when the directory is missing, no version is
 * recorded, or the recorded version is older than the asset name without ".zip". checkUpdate
 * starts H5UpdateService, which downloads newer packages and records them through
 * updateLocalVersion. getCurrentDirectory maps the recorded version to its folder and returns null
 * while no version is recorded.
 */
package org.belsaria.pashanhu.common.hybrid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.common.log.JMFLog;
import org.belsaria.pashanhu.common.utils.FileUtils;
import org.belsaria.pashanhu.common.utils.ZipUtil;

/**
 * Helper class to manage update of h5 bundles
 */
public class H5UpdateManager {

    /**
     * 存储当前H5 bundle版本key
     */
    protected static final String KEY_H5_LOCAL_VERSION = "h5_local_version";

    /**
     * Folder under filesDir that holds the zip archives and one extracted folder per version.
     */
    protected static final String H5_DIRECTORY = "h5";

    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile H5UpdateManager mInstance;

    private H5UpdateManager() {

    }

    public static H5UpdateManager getInstance() {
        if (mInstance == null) {
            synchronized (H5UpdateManager.class) {
                if (mInstance == null) {
                    mInstance = new H5UpdateManager();
                }
            }
        }

        return mInstance;
    }

    public void initialize(Application application, String defaultPackage) {
        File filesDir = application.getFilesDir();
        File h5Directory = new File(filesDir, H5_DIRECTORY);
        String mLocalVersion = getLocalVersion();
        // Example: recorded "1.2.0" and asset "1.3.0.zip" compare "1.2.0" with "1.3.0", which is
        // negative, so the assets are extracted again.
        if (!h5Directory.exists() || TextUtils.isEmpty(mLocalVersion) || H5UpdateService.compareVersions(mLocalVersion, defaultPackage.replace(".zip", "")) < 0) {
            Log.v("H5ResourceHub", "H5 resources not exists in files, or version information not exist");
            // The version is cleared before extraction. If extraction fails, none is recorded and
            // the next launch tries again.
            updateLocalVersion("");
            extractH5Assets(application, defaultPackage, h5Directory);
        }
    }

    public void checkUpdate(Context context) {
        Intent h5CheckService = new Intent(context, H5UpdateService.class);
        context.startService(h5CheckService);
    }

    /**
     * 获取本地H5 bundle版本
     */
    public String getLocalVersion() {
        // Hawk returns null when the key was never stored.
        return Hawk.get(KEY_H5_LOCAL_VERSION);
    }

    public void updateLocalVersion(String version) {
        Hawk.put(KEY_H5_LOCAL_VERSION, version);
    }

    /**
     * 获取当前h5资源目录
     */
    public File getCurrentDirectory() {
        File file = null;
        String mLocalVersion = getLocalVersion();
        if (!TextUtils.isEmpty(mLocalVersion)) {
            File h5Dir = new File(Globals.getApplication().getFilesDir(), H5_DIRECTORY);
            if (h5Dir.exists()) {
                // The folder for the recorded version is returned without checking that it exists.
                file = new File(h5Dir, mLocalVersion);
            } else {
                JMFLog.e("H5 directory not exists");
            }
        } else {
            JMFLog.e("local version not exists");
        }

        return file;
    }

    private void extractH5Assets(Context context, String defaultPackage, File h5Directory) {
        AssetManager assetManager = context.getResources().getAssets();

        try (InputStream inputStream = assetManager.open(defaultPackage)) {
            if (!h5Directory.exists()) {
                h5Directory.mkdirs();
            }
            // The asset is copied to h5/<defaultPackage> and unzipped into h5/<version>; for
            // example, "1.3.0.zip" ends up in h5/1.3.0.
            File h5ZipFile = new File(h5Directory, defaultPackage);
            try (FileOutputStream outputStream = new FileOutputStream(h5ZipFile)) {
                byte[] buff = new byte[1024];
                int len;
                while ((len = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, len);
                }
            }

            inputStream.close();

            String version = defaultPackage.replace(".zip", "");
            ZipUtil.unzip(h5ZipFile, new File(h5Directory, version));
            // The version is recorded only after unzip succeeds; an IOException skips this,
            // leaving the cleared version in place.
            Hawk.put(KEY_H5_LOCAL_VERSION, version);
            // Remove zip archive
            h5ZipFile.delete();
        } catch (IOException e) {
            // Failures are only printed; initialize does not learn of them.
            e.printStackTrace();
        }

    }

    /**
     * Deletes the whole h5 tree but keeps the recorded version, so getCurrentDirectory afterwards
     * logs a missing directory and returns null.
     */
    public void clear() {
        File h5ParentDir = new File(Globals.getApplication().getFilesDir(), H5_DIRECTORY);
        if (h5ParentDir.exists()) {
            FileUtils.delete(h5ParentDir);
        }
    }

}
