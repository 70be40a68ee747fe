/*
 * Updates the app's own package through the system DownloadManager. showUpdateDialog stores the
 * context and URL and, once the user confirms, enqueues a download to a fixed file in the public
 * Downloads directory. It also registers a completion receiver and arms a ten-minute timer. If the
 * completion broadcast for the stored id comes first, the timer is cancelled, an install dialog is
 * offered and the receiver is unregistered. If the timer fires first, it removes the download and
 * unregisters the receiver. mContext, mId and mApkName are shared by all these steps, so
 * showUpdateDialog must run first.
 */
package org.belsaria.pashanhu.common.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * download package by system
 */
public class SelfUpdateManager {

	private static SelfUpdateManager mInstance;

	private Context mContext;

	private TimerTask mTask;
	private Timer mTimer;

	private DownloadManager mDownloadManager;

	private long mId;
	private String mUrl;
	private String mApkName;


	private SelfUpdateManager() {

	}

	public static SelfUpdateManager getInstance() {
		if (mInstance == null) {
			synchronized (SelfUpdateManager.class) {
				if (mInstance == null) {
					mInstance = new SelfUpdateManager();
				}
			}
		}

		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * The context given here is reused later for the receiver, the system service, the install
	 * dialog and starting the installer.
	 */
	public void showUpdateDialog(Context context, String url) {
		setContext(context);
		setUrl(url);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage("小晨喊你更新版本啦!");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownload();
				startTimer();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void startDownload() {
		mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

		// Registered before enqueue, so the completion broadcast for the new id cannot arrive
		// before a receiver exists.
		mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
		request.setMimeType("application/vnd.android.package-archive");

		// delete before if exist
		mApkName = "jmf_update.apk";
		// showInstallDialog treats this same path's existence as success, so a leftover from an
		// earlier run is deleted first.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + mApkName);
		if (file.exists()) {
			file.delete();
		}

		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mApkName);

		// Either mobile or Wi-Fi may be used.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(true);
		request.setTitle("晨光应用");
		request.setDescription("更新包下载中...");
		// The id is kept so the receiver can ignore completions of unrelated downloads and the
		// timer can remove this one.
		mId = mDownloadManager.enqueue(request);
	}

	private void showInstallDialog() {
		// A missing file shows a failure toast instead of the install dialog.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + mApkName);
		if (!file.exists()) {
			Toast.makeText(mContext, "更新包下载失败！", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("版本更新");
			builder.setMessage("更新包下载好了，可以安装啦！");
			builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Needed because mContext may not be an Activity, and starting an activity
					// from a non-Activity context requires a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + mApkName)),
							"application/vnd.android.package-archive");

					mContext.startActivity(intent);
				}
			});
			builder.create().show();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Broadcasts for other downloads are ignored and leave the receiver registered.
			if (id == mId) {
				cancelTimer();
				showInstallDialog();

				mContext.unregisterReceiver(this);
			}
		}
	};

	private void startTimer() {
		// A daemon timer. The delay is 1000 * 60 * 10 = 600000 ms, which is ten minutes.
		mTimer = new Timer(true);
		mTask = new TimerTask() {

			@Override
			public void run() {
				if (mDownloadManager != null) {
					mDownloadManager.remove(mId);
				}

				if (mContext != null) {
					mContext.unregisterReceiver(receiver);
				}
			}
		};
		mTimer.schedule(mTask, 1000 * 60 * 10);
	}

	/**
	 * Both the task and the timer are cancelled. Timer.cancel also ends the timer's background
	 * thread.
	 */
	private void cancelTimer() {
		if (mTask != null) {
			mTask.cancel();
		}
		
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
