package org.belsaria.pashanhu.topic.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import im.ycz.zrouter.Nav;

import java.io.File;

import org.belsaria.pashanhu.JMFEnvironment;

/**
 * Opens pdf attachments from the downloads directory (downloading them first if needed),
 * other attachments through the web preview page.
 */
public class AttachmentViewer {

    public static void preview(@NonNull Context context, @NonNull String url, @NonNull String fileName) {
        // Only a url ending exactly in ".pdf" (case-sensitive) goes through the downloads
        // directory. Any other url, including a null one, opens the web preview page.
        if (url != null && url.endsWith(".pdf")) {
            File dirTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dirTo, fileName);
            // A file with the same name counts as already downloaded, and it is never checked
            // against the url.
            if (file.exists()) {
                FileHelper.openFile(context, file);
            } else {
                Toast.makeText(context, "开始下载: " + fileName, Toast.LENGTH_SHORT).show();
                Downloader.download(context, fileName, url);
            }
        } else {
            // The url goes into the query string encoded, ahead of the hash route.
            Nav.from(context).to(JMFEnvironment.getDomainWithScheme() + String.format("/app/index.html?url=%s#/attachment-preview", Uri.encode(url, ":/")));
        }
    }
}
