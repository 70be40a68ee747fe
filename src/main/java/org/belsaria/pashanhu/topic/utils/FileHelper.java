package org.belsaria.pashanhu.topic.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * File helpers for attachments: display sizes, metadata of a picked uri, opening a local file.
 */
public class FileHelper {

    /**
     * Filled only by parseFileMetaFromUri, which sets all three fields before returning it.
     */
    public static class FileMeta {
        public String name;
        public long size;
        public String mimeType;
    }

    /**
     * 512 gives "512B", 2048 gives "2.0KB", 3145728 gives "3.0MB".
     */
    public static String formatFileSizeAsDisplayString(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Sizes use one decimal place, and Locale.US keeps the separator a dot; 1536 gives
            // 1536/1024 = 1.5, so "1.5KB".
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024f * 1024f));
    }

    /**
     * Reads name, size and type of a content or file uri. Returns null when nothing can be read.
     */
    public static FileMeta parseFileMetaFromUri(Context context, Uri uri) {
        FileMeta meta = null;
        // A file uri is read straight from disk. A missing file leaves meta null, so null is
        // returned with no type lookup.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                meta = new FileMeta();
                meta.name = file.getName();
                meta.size = file.length();
            }
        } else {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row is read, and an empty cursor leaves meta null.
                    if (cursor.moveToFirst()) {
                        meta = new FileMeta();
                        meta.name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        meta.size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (meta != null) {
            meta.mimeType = context.getContentResolver().getType(uri);
            // When the resolver gives no type, the name's extension is mapped instead, lower-cased
            // so that "PDF" and "pdf" match.
            if (meta.mimeType == null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(meta.name);
                meta.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            }
            if (meta.mimeType == null) {
                meta.mimeType = "*/*";
            }
        }
        return meta;
    }

    /**
     * Opens the file in an app that can view its type.
     */
    public static void openFile(Context context, File file) {
        Uri uri;
        // From Android N, a file uri can't be handed to another app, so a FileProvider uri is
        // built. Its authority is the package name plus ".fileprovider", which must match the
        // provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // The read grant lets the viewer open a content uri, and NEW_TASK allows starting the
        // viewer from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
