/*
 * Checks the server for a newer app version and, if one applies, asks for storage permissions and
 * shows an update dialog. attach runs the check on the io scheduler and filters the result with
 * isNewPackageAvailable. It delivers the result on the main thread and drops it once the
 * activity's lifecycle ends. showUpdatingDialog then either opens the version's url or, for a
 * forced update, ends the process.
 */
package org.belsaria.pashanhu.common.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import im.ycz.zrouter.Nav;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.core.ApiExceptionConsumer;
import org.belsaria.pashanhu.api.model.AppVersion;
import org.belsaria.pashanhu.common.R;

public class AppUpdateDelegate {
    public static void attach(final AppCompatActivity activity) {
        JMFApi.config().checkUpdate()

                .filter(appVersion -> isNewPackageAvailable(Globals.getVersionCode(), appVersion.version))

                .compose(AndroidLifecycle.createLifecycleProvider(activity).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appVersion -> new RxPermissions(activity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .filter(granted -> granted)
                                .map(granted -> appVersion)
                                .subscribe(version -> showUpdatingDialog(activity, version)),
                        new ApiExceptionConsumer(Globals.getApplication()));
    }

    private static void showUpdatingDialog(final Context context, final AppVersion appVersion) {
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("版本更新")
                .setMessage(appVersion.forceUpdate ? "您的版本较旧，需升级到新版本才能正常使用。" : "检测到新的版本，快快更新吧！")
                .setCancelable(!appVersion.forceUpdate)
                .setNegativeButton("稍后", (dialogInterface, i) -> {
                    if (appVersion.forceUpdate) {
                        Toast.makeText(context, "需升级到新版本才能正常使用", Toast.LENGTH_SHORT).show();
                        // The one-second delay lets the toast appear before the process is killed;
                        // for a non-forced update this button only closes the dialog.
                        new Handler().postDelayed(() -> {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }, 1000);
                    }
                })
                .setPositiveButton("更新", (dialog, which) -> {
                    Nav.from(context).to(appVersion.url);
                    dialog.dismiss();
                })
                .create().show();
    }

    /**
     * Version codes are split at 1000. Current 999 with remote 1001 gives false, and current 1001
     * with remote 999 gives true. Otherwise a larger remote code wins, so 5 against 6 gives true.
     */
    private static boolean isNewPackageAvailable(int currentVersionCode, int remoteVersion) {
        if (currentVersionCode < 1000 && remoteVersion > 1000) {
            return false;
        }

        if (remoteVersion > currentVersionCode) {
            return true;
        } else if (currentVersionCode > 1000 && remoteVersion < 1000) {
            return true;
        }

        return false;
    }
}
