/*
 * Keeps an in-memory snapshot of finished downloads stored in a database, and passes download
 * status changes from FileDownloadManager on to registered observers. Database reads and writes
 * run on a thread pool. Each pool task replaces the snapshot with a fresh queryAll result and
 * hands it to an optional callback on that pool thread. Status reports arrive either synchronously
 * or asynchronously. Successful entries are saved to the database, then the list goes to
 * observers, posted to the main looper in the asynchronous case. The snapshot stays null until the
 * first pool task finishes, so postQuery should run before getPath is used.
 */
package org.belsaria.pashanhu.common.download;

import android.app.DownloadManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.belsaria.pashanhu.JMFApplication;

public class FileDownloadSystem implements FileDownloadManager.IDownloadNotify {

	public interface FileDownloadObserver {
		void onDownloadStatusChanged(List<FileLocal> cur);
	}
	public interface QueryCallback {
		void queryCallback(List<FileLocal> mLocalFiles);
	}

	public static final class FileLocal {
		public String resource_id;
		public String title;
		public int total_size;
		public int download_size;
		public long download_id;
		public String path;
		public String type;
		public int status;
		public String url;
	}

	private FileDownloadDatabase mFileDownloadDatabase;

	private FileDownloadManager mFileDownloadManager;

	private ThreadPoolExecutor mPool;

	private static FileDownloadSystem mInstance;

	private List<FileLocal> mLocalFiles;

	private List<FileDownloadObserver> mObservers;

	private Handler mMainThreadHandler;

	private FileDownloadSystem() {
		mFileDownloadDatabase = FileDownloadDatabase.getInstance();

		mFileDownloadManager = FileDownloadManager.getInstance();

		mFileDownloadManager.registerNotify(this);

		// The queue is an unbounded LinkedBlockingQueue, so tasks beyond the three core threads
		// wait in it and at most three database tasks run at once.
		mPool = new ThreadPoolExecutor(3, 10, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

		mObservers = new ArrayList<>();

		// Bound to the application's main looper. Only messages with what == 0, whose obj is a
		// List<FileLocal>, reach observers, so observer calls from downloadStatusChangedAsync run
		// on the main thread.
		mMainThreadHandler = new Handler(JMFApplication.getInstance().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					List<FileLocal> list = (List<FileLocal>) msg.obj;
					for (FileDownloadObserver ob : mObservers) {
						ob.onDownloadStatusChanged(list);
					}
				}
			}
		};
	}

	/**
	 * Lazy double-checked creation. The first call also registers this object with
	 * FileDownloadManager and builds the main-thread handler.
	 */
	public static FileDownloadSystem getInstance() {
		if (mInstance == null) {
			synchronized (FileDownloadSystem.class) {
				if (mInstance == null) {
					mInstance = new FileDownloadSystem();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Checks only the current snapshot and never queries, so before the first query every request
	 * is sent. For example, if the snapshot has id "a" whose path exists, the flag is set and the
	 * call only logs. If that path is missing, the loop breaks and the download starts again.
	 */
	public void startDownload(FileLocal request) {
		boolean isAlreadyDownload = false;
		List<FileLocal> localFiles = mLocalFiles;
		for (FileLocal file : localFiles != null ? localFiles : new ArrayList<FileLocal>()) {
			if (file.resource_id.equals(request.resource_id)) {
				File f = new File(file.path);
				if (!f.exists()) {
					break;
				}
				isAlreadyDownload = true;
			}
		}

		if (!isAlreadyDownload) {
			mFileDownloadManager.startDownload(request);
			Log.d(getClass().getName(), "file download request is start,resource id is " + request.resource_id);
		} else {
			Log.d(getClass().getName(), "file download request is downloading now,resource id is " + request.resource_id);
		}
	}

	// runs on the pool, the callback is called off the main thread
	public void postQuery(@Nullable final QueryCallback callback) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The field is reassigned rather than changed in place, so anyone already holding
				// the previous list keeps that whole old list.
				mLocalFiles = mFileDownloadDatabase.queryAll();
				
				if (callback != null) {
					callback.queryCallback(mLocalFiles);
				}
			}
		};

		mPool.execute(r);
	}

	// runs on the pool
	public void addToDatabase(final FileLocal fileLocal, @Nullable final QueryCallback callback) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				mFileDownloadDatabase.add(fileLocal);
				mLocalFiles = mFileDownloadDatabase.queryAll();
				
				if (callback != null) {
					callback.queryCallback(mLocalFiles);
				}
			}
		};

		mPool.execute(r);
	}

	// runs on the pool, the callback is called off the main thread
	public void deleteFile(final FileLocal fileLocal, @Nullable final QueryCallback callback) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The file on disk is removed first, then the record, then the snapshot is
				// refreshed, so the callback receives a list without the deleted id.
				File file = new File(fileLocal.path);

				if (file.exists()) {
					file.delete();
				}

				mFileDownloadDatabase.delete(fileLocal.resource_id);
				mLocalFiles = mFileDownloadDatabase.queryAll();
				
				if (callback != null) {
					callback.queryCallback(mLocalFiles);
				}
			}
		};

		mPool.execute(r);
	}

	/**
	 * Linear scan of the snapshot that returns null when no record matches. Unlike startDownload
	 * it has no null guard, so it needs a completed query first.
	 */
	public String getPath(String resourceId) {
		String path = null;
		for (FileLocal file : mLocalFiles) {
			if (file.resource_id.equals(resourceId)) {
				path = file.path;
				break;
			}
		}
		return path;
	}

	/**
	 * Synchronous variant. Successful entries are only queued for insertion on the pool, and
	 * observers are called right away on the caller's thread, so they may see the list before the
	 * database write ends.
	 */
	@Override
	public void downloadStatusChanged(List<FileLocal> list) {
		// add to database
		for (FileLocal file : list) {
			if (file.status == DownloadManager.STATUS_SUCCESSFUL) {
				addToDatabase(file, null);
			}
		}

		for (FileDownloadObserver ob : mObservers) {
			ob.onDownloadStatusChanged(list);
		}
	}

	/**
	 * Same database step as downloadStatusChanged, but the list is handed to the main-thread
	 * handler instead of calling observers directly.
	 */
	@Override
	public void downloadStatusChangedAsync(List<FileLocal> list) {
		// add to database
		for (FileLocal file : list) {
			if (file.status == DownloadManager.STATUS_SUCCESSFUL) {
				addToDatabase(file, null);
			}
		}

		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = list;
		mMainThreadHandler.sendMessage(msg);
	}

	/**
	 * Duplicates, as judged by equals, are ignored, so an observer is notified at most once per
	 * change.
	 */
	public void registerObserver(FileDownloadObserver ob) {
		if (!mObservers.contains(ob)) {
			mObservers.add(ob);
		}
	}

	public void unregisterObserver(FileDownloadObserver ob) {
		mObservers.remove(ob);
	}

	/**
	 * Returns the snapshot reference itself, which is null until a pool task has run.
	 */
	public List<FileLocal> getLocalFiles() {
		return mLocalFiles;
	}

}
