/*
 * Starts downloads through Android's DownloadManager and tracks the ones still in progress in an
 * in-memory list, behind a lazily created singleton. A content observer on the downloads provider
 * runs on its own HandlerThread. On each change it refreshes status and sizes for every tracked
 * item, takes a snapshot, drops finished and failed items, and passes the snapshot to each
 * registered listener's downloadStatusChangedAsync on that thread. This class calls only the async
 * listener method. The tracked list is guarded by synchronizing on itself.
 */
package org.belsaria.pashanhu.common.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.belsaria.pashanhu.JMFApplication;

public class FileDownloadManager {
    /**
     * Downloads are written to this folder directly under the external storage root.
     */
    private static final String DIRECTORY_NAME = "JMF";

    private DownloadManager mDownloadManager;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * Holds only requests that are still in flight; the observer removes entries once they reach a
     * final status.
     */
    private List<FileDownloadSystem.FileLocal> mList;

    private List<IDownloadNotify> mNotifies;

    private static FileDownloadManager mInstance;

    public interface IDownloadNotify {
        void downloadStatusChanged(List<FileDownloadSystem.FileLocal> list);

        /**
         * Method called will be throughout Asynchronous thread.
         */
        void downloadStatusChangedAsync(List<FileDownloadSystem.FileLocal> list);
    }

    /**
     * The handler comes from a field initializer, which runs before the constructor body, so the
     * thread is already running when the constructor registers this observer.
     */
    private ContentObserver mContentObserver = new ContentObserver(createHandler()) {
        @Override public void onChange(boolean selfChange) {
            // Skips the refresh entirely while nothing is being tracked.
            if (mList.size() != 0) {
                // The snapshot is taken before removal, so listeners still see the items that just
                // succeeded or failed, with their final status.
                List<FileDownloadSystem.FileLocal> tmp = new ArrayList<>();
                synchronized (mList) {
                    for (FileDownloadSystem.FileLocal request : mList) {
                        // Makes one DownloadManager query per tracked item, all while holding the
                        // list lock.
                        queryDownloadRequestStatus(request);
                    }

                    tmp.addAll(mList);
                    Iterator<FileDownloadSystem.FileLocal> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        FileDownloadSystem.FileLocal request = iterator.next();
                        // Successful and failed are treated as final; pending, running and paused
                        // items stay tracked and keep receiving updates.
                        if (request.status == DownloadManager.STATUS_SUCCESSFUL || request.status == DownloadManager.STATUS_FAILED)
                            iterator.remove();
                    }
                }

                // Runs on the "ContentObserver" thread, not the main thread, so listeners must
                // switch threads before touching views.
                for (IDownloadNotify notify : mNotifies) {
                    notify.downloadStatusChangedAsync(tmp);
                }

            }
        }
    };

    private Handler createHandler() {
        // A dedicated thread so that cursor queries in onChange stay off the main thread.
        mHandlerThread = new HandlerThread("ContentObserver");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        return mHandler;
    }

    /**
     * 查询下载请求状态， 更新status， total_size， download_size
     */
    private void queryDownloadRequestStatus(FileDownloadSystem.FileLocal request) {
        DownloadManager.Query query = new DownloadManager.Query();
        // A download_id of 0 means the item was never enqueued, so there is nothing to look up.
        if (request.download_id != 0) {
            query.setFilterById(request.download_id);
            Cursor cursor = mDownloadManager.query(query);
            // If DownloadManager has no row for the id, the item keeps its previous status and
            // sizes.
            if (cursor != null && cursor.moveToFirst()) {
                int columnTotalStatusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int columnTotalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int columnSoFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                request.status = cursor.getInt(columnTotalStatusIndex);
                // Sizes are stored in KiB using integer division. For example, 1,500,000 bytes
                // becomes 1464. An unknown total of -1 bytes becomes 0.
                request.total_size = (int) (cursor.getLong(columnTotalSizeIndex) / 1024);
                request.download_size = (int) (cursor.getLong(columnSoFarIndex) / 1024);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static FileDownloadManager getInstance() {
        if (null == mInstance) {
            synchronized (FileDownloadManager.class) {
                if (null == mInstance) {
                    mInstance = new FileDownloadManager();
                }
            }
        }

        return mInstance;
    }

    private FileDownloadManager() {
        // Uses the application context so the singleton does not keep any activity alive.
        mDownloadManager = (DownloadManager) JMFApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        mList = new ArrayList<>();
        mNotifies = new ArrayList<>();

        // notifyForDescendants is true, so a change to any single download's row under this URI
        // triggers onChange.
        JMFApplication.getInstance().getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mContentObserver);
    }

    public void startDownload(FileDownloadSystem.FileLocal request) {
        // Without a resource id or a url, the request is only logged and never enqueued or
        // tracked.
        if (request.resource_id == null || request.resource_id.isEmpty()) {
            Log.e(getClass().getName(), "FileDownloadRequest resource id is null!");
            return;
        }
        if (request.url == null || request.url.isEmpty()) {
            Log.e(getClass().getName(), "FileDownloadRequest url is null!");
            return;
        }
        // Rejects a second request for a resource already in flight. Because finished items are
        // dropped from the list, the same resource can be downloaded again later.
        synchronized (mList) {
            for (FileDownloadSystem.FileLocal item : mList) {
                if (item.resource_id.equals(request.resource_id)) {
                    Log.d(getClass().getName(), "This request is already in download queue! resource_id:" + item.resource_id);
                    return;
                }
            }
        }
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(request.url));
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The extension comes from the URL; a URL ending in "/b.pdf" gives "pdf", which maps to a
        // MIME type through MimeTypeMap.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(request.url);
        String mimeString = mime.getMimeTypeFromExtension(fileExtension);
        downloadRequest.setMimeType(mimeString);

        // The file is named resource_id plus the request type, or the URL extension when the type
        // is empty. For example, id "42" with type "mp4" gives "42.mp4", and with no type and
        // "pdf" in the URL it gives "42.pdf".
        String fileName = new StringBuilder().append(request.resource_id).append(".").append((request.type == null || request.type.isEmpty()) ? fileExtension : request.type).toString();
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + DIRECTORY_NAME);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + DIRECTORY_NAME + "/" + fileName);

        // Removes a leftover file at the target path when the folder exists, or creates the folder
        // when it does not, before the download is enqueued.
        if (directory.exists()) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            directory.mkdirs();
        }

        // This path points at the same place as the public-directory destination set below, since
        // both sit under the external storage root.
        request.path = file.getAbsolutePath();

        downloadRequest.setDestinationInExternalPublicDir(DIRECTORY_NAME, fileName);
        // Allows both mobile data and Wi-Fi, and the hidden notification and Downloads-UI flags
        // keep the transfer out of the system UI.
        downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        downloadRequest.setVisibleInDownloadsUi(false);

        // enqueue 这个函数会立刻返回ID，之后可以用query来查询下载状态。
        request.download_id = mDownloadManager.enqueue(downloadRequest);

        // The request is tracked only after enqueue has filled in its download_id, which the
        // observer needs for its query.
        synchronized (mList) {
            mList.add(request);
        }
    }

    public void registerNotify(IDownloadNotify notify) {
        // The contains check prevents a listener from being registered, and so notified, twice.
        if (!mNotifies.contains(notify)) {
            mNotifies.add(notify);
        }
    }

    public void unregisterNotify(IDownloadNotify notify) {
        mNotifies.remove(notify);
    }
}
