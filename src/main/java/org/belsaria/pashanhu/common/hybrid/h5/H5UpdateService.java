/*
 * Checks for and installs a newer web resource bundle in the background. Each intent sends the
 * stored local version to the update API. A reply with a non-empty version and url that differ
 * from the local version starts a thread that downloads the zip into the hub's directory, unzips
 * it over the existing files and records the new version. The stored version changes only after
 * unzip returns, so a failed download leaves the old version to be checked again next time. API
 * errors go to ExceptionAction.
 */
package org.belsaria.pashanhu.common.hybrid.h5;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.belsaria.pashanhu.api.ExceptionAction;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.utils.FileUtils;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.functions.Action1;

/**
 * Check the newer version of H5 if any
 */

public class H5UpdateService extends IntentService {

    private static final String TAG = H5UpdateService.class.getSimpleName();

    public H5UpdateService() {
        super("H5UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Check for updates of h5");
        final String localVersion = Hawk.get(H5ResourceHub.KEY_H5_LOCAL_VERSION);
        // The RxJava 2 source is adapted to an RxJava 1 observable with BUFFER backpressure so the
        // Action1 subscriber can be used.
        RxJavaInterop.toV1Observable(JMFApi.checkH5Update(localVersion), BackpressureStrategy.BUFFER).subscribe(new Action1<Map<String, Object>>() {
            @Override
            public void call(final Map<String, Object> stringObjectMap) {
                if (stringObjectMap == null) {
                    Log.v(TAG, "No newer version for h5 resources");
                } else {
                    final String onlineVersion = (String) stringObjectMap.get("version");
                    final String downloadURL = (String) stringObjectMap.get("url");
                    // For example, local "20160707_1" and online "20160801_1" trigger a download,
                    // equal versions do nothing, and a null local version accepts any non-empty
                    // online version.
                    if (!TextUtils.isEmpty(downloadURL) && !TextUtils.isEmpty(onlineVersion) && (localVersion == null || !onlineVersion.equals(localVersion))) {
                        // The download does blocking network and file I/O through execute, so it
                        // runs on its own thread.
                        new Thread() {
                            @Override
                            public void run() {
                                downloadH5Resource(downloadURL, onlineVersion);
                            }
                        }.start();
                    }
                }
            }
        }, new ExceptionAction(getApplicationContext()));
    }

    public void downloadH5Resource(String url, String onlineVersion) {
        Request request = new Request.Builder().url(url).build();
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            // mkdir creates only the last level, which is enough because getFilesDir already
            // exists.
            File directory = new File(getFilesDir(), H5ResourceHub.sRelativeH5Path);
            if (!directory.exists()) {
                directory.mkdir();
            }
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            // On a non-2xx status, the body is closed to release the connection and the method
            // returns without touching the stored version.
            if (!response.isSuccessful()) {
                response.body().close();
                Log.e(TAG, "Failed to download h5 resources, status " + response.code());
                return;
            }
            in = response.body().byteStream();
            // For example, version "20160801_1" is saved as h5/20160801_1_patch.zip.
            // FileOutputStream truncates any existing file of that name.
            File outputFile = new File(getFilesDir(), H5ResourceHub.sRelativeH5Path + File.separator + onlineVersion + "_patch.zip");
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int ch = 0;
            while ((ch = in.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, ch);
            }
            in.close();
            fileOutputStream.close();
            FileUtils.unzip(outputFile, outputFile.getParentFile());
            // Reached only when the copy and unzip both finished without an IOException.
            Hawk.put(H5ResourceHub.KEY_H5_LOCAL_VERSION, onlineVersion);
            Log.v(TAG, "H5 resources update to version " + onlineVersion);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Failed to update h5 resources", ex);
        } finally {
            closeQuietly(in);
            closeQuietly(fileOutputStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
