/*
 * Checks the server's app version and, when a newer package applies, downloads it and offers to
 * install it. checkUpdate fetches VersionInfo and requests storage permission. It then downloads
 * at once on Wi-Fi, or asks first through showUpdateDialog. startDownload enqueues the APK with
 * DownloadManager, along with a completion receiver and a ten-minute timer that removes the
 * download; whichever fires first unregisters the receiver. showInstallDialog offers only a file
 * whose package name and signatures match the running app.
 */
package org.belsaria.pashanhu.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.api.MainRepository;
import org.belsaria.pashanhu.api.VersionInfo;
import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.api.ExceptionAction;

public class ApkUpdateManager {
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue; the receiver ignores completion broadcasts for any other download.
     */
    private long mId;
    /**
     * Created with the instance, so the same object can be registered and later unregistered.
     */
    private BroadcastReceiver receiver = new ApkDownloadedReceiver();
    /**
     * Held weakly so a pending download or timer does not keep a closed activity alive; every use
     * checks get() for null first.
     */
    private WeakReference<Activity> activityRef;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Target file in the public Downloads folder, read again by showInstallDialog once the
     * download finishes.
     */
    private File mApk2Download;

    private ApkUpdateManager(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * The fetch runs on io and the result is handled on the main thread, where dialogs and
     * permission requests must run. When no newer package applies, nothing happens. onResult is
     * empty, so the update goes on only from onGranted.
     */
    public static void checkUpdate(Activity activity) {
        MainRepository.getInstance().getVersionInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(versionInfo -> {
                if (isNewPackageAvailable(Globals.getVersionCode(), versionInfo.version)) {
                    PermissionHelper.requestForPermission(activity, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    }, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // On Wi-Fi the package downloads without asking; on other networks the
                            // user confirms first.
                            if (NetworkUtil.isWifi(Globals.getApplication())) {
                                new ApkUpdateManager(activity).startDownload(versionInfo);
                            } else {
                                new ApkUpdateManager(activity).showUpdateDialog(versionInfo);
                            }
                        }

                        @Override
                        public void onResult(List<String> grantedPermissions, List<String> rejectPermissions) {
                        }
                    });
                }
            }, new ExceptionAction(Globals.getApplication()) {
                // Errors are only logged, since this override of accept does not call the
                // ExceptionAction version.
                @Override
                public void accept(Throwable throwable) {
                    Log.e(getClass().getName(), "get version info error");
                }
            });
    }

    /**
     * Worked cases: current 990 with remote 1005 gives false. Current 500 with remote 600 gives
     * true. Current 1005 with remote 995 gives true, even though remote is lower. Current 999 with
     * remote 1000 gives true, because 1000 is not above 1000.
     */
    private static boolean isNewPackageAvailable(int currentVersionCode, int remoteVersion) {
        // 当前版本号 <1000 时不升级到 >1000 的远程版本
        boolean flag = false;
        if (currentVersionCode < 1000 && remoteVersion > 1000) {
        } else {
            if (remoteVersion > currentVersionCode) {
                flag = true;
            } else if (currentVersionCode > 1000 && remoteVersion < 1000) {
                flag = true;
            }
        }
        return flag;
    }

    private void showUpdateDialog(VersionInfo info) {
        if (activityRef != null && activityRef.get() != null) {
            Context context = activityRef.get();
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle("版本更新");
            builder.setMessage("检测到新的 app 版本，快快更新吧！");
            builder.setPositiveButton("更新", (dialog, which) -> {
                // 开始下载
                dialog.dismiss();
                startDownload(info);
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                // With forceUpdate set, cancelling shows the notice and then finishes the
                // activity, so that screen cannot be used without updating.
                if (info.forceUpdate) {
                    Toast.makeText(context, "由于产品变更，您需要升级新版才能正常使用", Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                    if (context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                } else {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void startDownload(VersionInfo info) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        Context context = activityRef.get();
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // 注册接收下载结束事件
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The receiver registered just above stays registered until completion, timeout or the
        // reuse path below removes it.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
        request.setMimeType("application/vnd.android.package-archive");
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file name carries the remote version; for example, version 42 gives
        // jmf_update_42.apk. A file left by an earlier run for the same version is therefore
        // reused.
        mApk2Download = new File(downloadDir, File.separator + ("jmf_update_" + info.version + ".apk"));
        // A leftover file that fails the package and signature check is deleted, so it is
        // downloaded again instead of being offered for install.
        if (mApk2Download.exists() && !isSignedAsThisApp(context, mApk2Download)) {
            mApk2Download.delete();
        }
        // On the reuse path no download is enqueued, so the receiver is dropped at once and the
        // install prompt shows right away.
        if (mApk2Download.exists()) {
            unregisterReceiver(context, receiver);
            showInstallDialog();
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mApk2Download.getName());
            // Mobile data is allowed too, since the dialog path lets the user agree to download
            // off Wi-Fi.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setTitle("示例应用");
            request.setDescription("更新包下载中...");

            // 异步开始下载
            mId = mDownloadManager.enqueue(request);
            startTimer();     // 十分钟后取消下载;
        }
    }

    /**
     * Timer(true) makes a daemon thread that does not keep the process alive. After 600000 ms (10
     * × 60 × 1000), the task runs on that thread, removes the download by id and unregisters the
     * receiver.
     */
    private void startTimer() {
        // 10分钟后超时
        mTimer = new Timer(true);
        mTask = new TimerTask() {
            @Override
            public void run() {
                if (mDownloadManager != null) {
                    mDownloadManager.remove(mId);
                }

                if (activityRef.get() != null) {
                    unregisterReceiver(activityRef.get(), receiver);
                }
            }
        };
        mTimer.schedule(mTask, 10 * 60 * 1000);
    }

    /**
     * Called on completion so the timeout task cannot remove a download that already finished.
     */
    private void cancelTimer() {
        if (mTask != null) {
            mTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered. Catching it
     * lets the timeout, the completion handler and the reuse path each unregister without
     * coordinating with one another.
     */
    private void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e("ApkUpdateManager", e.getMessage());
        }
    }

    private void showInstallDialog() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        Context context = activityRef.get();
        // The completion broadcast alone does not prove the file is present and valid, so the file
        // is checked again here. A missing or mismatched package shows a failure toast instead of
        // the dialog.
        if (mApk2Download == null || !mApk2Download.exists() || !isSignedAsThisApp(context, mApk2Download)) {
            Toast.makeText(context, "更新包下载失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("版本更新");
        builder.setMessage("更新包下载好了，可以安装啦！");
        builder.setPositiveButton("安装", (dialog, which) -> {
            // 开始安装
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Read permission on the URI from FileUtils.getFileUri lets the installer open the
            // downloaded file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(
                FileUtils.getFileUri(Globals.getApplication(), mApk2Download),
                "application/vnd.android.package-archive");
            context.startActivity(intent);
        });
        builder.create().show();
    }


    /**
     * Returns true only for a parsable archive that has the running app's package name and
     * signature arrays equal element by element. Arrays.equals compares in order, so the order of
     * signatures counts. An unparsable archive, empty signatures or NameNotFoundException all
     * yield false.
     */
    private static boolean isSignedAsThisApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return context.getPackageName().equals(archive.packageName)
                && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * As a non-static inner class, the receiver reads this instance's mId and timer. On a matching
     * id it stops the timeout first, then shows the install prompt, then unregisters itself.
     */
    private class ApkDownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent paramIntent) {
            long downloadApkId = paramIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadApkId == mId) {
                cancelTimer();
                showInstallDialog();
                if (activityRef != null && activityRef.get() != null) {
                    unregisterReceiver(activityRef.get(), receiver);
                }
            }
        }
    }
}
