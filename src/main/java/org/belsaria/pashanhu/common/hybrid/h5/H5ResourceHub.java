/*
 * Maps web resource URLs to files under a directory inside the app's private files dir. create
 * builds the single instance once, optionally replaces the shared relative directory name, and
 * starts H5UpdateService, which downloads newer bundles into that directory. The static lookups
 * append a URL's path to that directory. They return a stream, a File or the file's text when it
 * exists, and null otherwise so the caller can load from the network. They all dereference
 * _INSTANCE, so create must run before any of them.
 */
package org.belsaria.pashanhu.common.hybrid.h5;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.belsaria.pashanhu.common.utils.FileUtils;

/**
 * To control h5 version, resource path etc
 */
public class H5ResourceHub {

    /**
     * Name of the bundled asset zip. After extraction, its name minus ".zip" is stored as the
     * local version.
     */
    public static final String INAPP_H5_ASSETS = "20160707_1.zip";

    public static final String KEY_H5_LOCAL_VERSION = "h5_local_version";

    private static final String TAG = H5ResourceHub.class.getSimpleName();
    public static H5ResourceHub _INSTANCE = null;
    /**
     * Static and mutable. A non-empty h5Dir passed to create replaces it for every later user,
     * including H5UpdateService, which builds its download path from it.
     */
    public static String sRelativeH5Path = "h5";
    private String mH5ResourceDirectory;
    private String mOnlineVersion;
    private String mCurrentVersion;
    private Context mContext;

    /**
     * Returns null until create has run.
     */
    public static H5ResourceHub getInstance() {
        return _INSTANCE;
    }

    /**
     * Only the first call's context and directory take effect; later calls return the existing
     * instance unchanged.
     */
    public static H5ResourceHub create(Context context, String h5Dir) {
        if (_INSTANCE == null) {
            _INSTANCE = new H5ResourceHub(context, h5Dir);
        }
        return _INSTANCE;
    }

    private H5ResourceHub(Context context, String h5Dir) {
        mContext = context;
        if (!TextUtils.isEmpty(h5Dir)) {
            sRelativeH5Path = h5Dir;
        }
        File files = context.getFilesDir();
        mH5ResourceDirectory = files.getAbsolutePath() + File.separator + sRelativeH5Path;
        File directory =
                new File(mH5ResourceDirectory);
        mCurrentVersion = Hawk.get(KEY_H5_LOCAL_VERSION);
        Log.v("H5ResourceHub", "directory: " + mH5ResourceDirectory);

        // Every time an instance is built, one update check is started.
        Intent launchH5Service = new Intent(context, H5UpdateService.class);
        context.startService(launchH5Service);
    }

    /**
     * Copies the bundled zip into the h5 directory, unzips it beside itself, records its version
     * and deletes the zip. On an IOException the stored version is left unchanged.
     */
    private void extractH5Assets() {
        AssetManager assetManager = mContext.getResources().getAssets();
        try {
            InputStream inputStream = assetManager.open(INAPP_H5_ASSETS);
            File outputFile = new File(mContext.getFilesDir(), sRelativeH5Path);
            if (!outputFile.exists()) {
                outputFile.mkdir();
            }
            outputFile = new File(outputFile, INAPP_H5_ASSETS);

            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int ch = 0;
            // InputStream.read returns -1 at end of stream, which ends the loop.
            while ((ch = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, ch);
            }
            inputStream.close();
            fileOutputStream.close();
            // unzip
            FileUtils.unzip(outputFile, outputFile.getParentFile());
            // save version
            Hawk.put(KEY_H5_LOCAL_VERSION, INAPP_H5_ASSETS.replace(".zip", ""));
            // The zip is removed only after unzip and the version write, so it stays on disk if
            // either throws.
            outputFile.delete();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the URI path is used; host and query are ignored. For example, a path of
     * /app/index.html resolves to <filesDir>/h5/app/index.html. The caller owns the returned
     * stream and must close it.
     */
    public static FileInputStream getResource(Uri uri) {
        FileInputStream fileInputStream = null;
        String relativePath = uri.getPath();
        String localResPath = _INSTANCE.mH5ResourceDirectory + relativePath;
        File file = new File(localResPath);
        if (file.exists()) {
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException fex) {
                fex.printStackTrace();
            }
        }
        return fileInputStream;
    }

    /**
     * Same path mapping as getResource, but returns the File itself, or null when nothing is
     * cached.
     */
    public static File getCachedFile(String url) {
        String relativePath = Uri.parse(url).getPath();
        String localResPath = _INSTANCE.mH5ResourceDirectory + relativePath;
        File file = new File(localResPath);
        return file.exists() ? file : null;
    }

    /**
     * Reads the whole cached file as text with FileReader's default charset. If reading fails
     * partway, the text read so far is still returned, not null.
     */
    public static String loadCachedWeex(String weexTemplateURL) {
        String relativePath = Uri.parse(weexTemplateURL).getPath();
        String localResPath = _INSTANCE.mH5ResourceDirectory + relativePath;
        File weexFile = new File(localResPath);
        String bundleString = null;
        if (weexFile.exists()) {
            Log.v(TAG, "[Hit] " + weexTemplateURL);
            StringBuilder builder = new StringBuilder();
            try {
                FileReader fileReader = new FileReader(weexFile);
                char[] buffer = new char[2048];
                int ch = 0;
                while ((ch = fileReader.read(buffer)) > 0) {
                    builder.append(buffer, 0, ch);
                }
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundleString = builder.toString();
        } else {
            Log.v(TAG, "[Online] " + weexTemplateURL);
        }

        return bundleString;
    }

}
