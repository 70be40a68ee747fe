package org.belsaria.pashanhu.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: paths of picked content, recursive delete, unzip, shareable file URIs.
 */
public class FileUtils {

    /**
     * Path of a file:// or content:// URI. Content without a file path is copied into the cache
     * directory and that copy's path is returned.
     */
    public static String uriToPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            String name = uri.getLastPathSegment();
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
                if (cursor.getString(1) != null) {
                    name = cursor.getString(1);
                }
            }
            File copy = new File(context.getCacheDir(), new File(name).getName());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            return copy.getAbsolutePath();
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void delete(File file) {
        org.apache.commons.io.FileUtils.deleteQuietly(file);
    }

    public static void unzip(File zip, File targetDir) throws IOException {
        ZipUtil.unzip(zip, targetDir);
    }

    /**
     * URI other apps can open: through the app's FileProvider ("&lt;package&gt;.fileprovider") from
     * Android N on, a file:// URI before.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
