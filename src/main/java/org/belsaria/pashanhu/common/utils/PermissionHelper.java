/*
 * Requests Android runtime permissions and routes each result back to the callback stored under
 * its request code. A request method stores the callback and asks the system. The activity must
 * then pass its onRequestPermissionsResult arguments to handleResult, which removes the callback
 * and reports the outcome. Permissions already granted skip the request, and onGranted runs at
 * once.
 */
package org.belsaria.pashanhu.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PermissionHelper {
    /**
     * Keyed by request code. An entry is removed once its result has been handled.
     */
    private static Map<Integer, PermissionCallback> mPermissionCallbacks = new HashMap<>();

    /**
     * Only the permissions not yet granted are requested. A null or empty array returns without
     * calling the callback at all.
     */
    public static void requestForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        if (permissions == null || permissions.length == 0) {
            return;
        }

        List<String> requestPermissions = new ArrayList<>();
        // 先检查权限是否已授权
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }

        // 请求未授权的权限
        if (!requestPermissions.isEmpty()) {
            // The request code is a value from 0 to 999, drawn from a Random seeded with the
            // current time.
            int requestCode = new Random(System.currentTimeMillis()).nextInt(1000);
            mPermissionCallbacks.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[0]), requestCode);
        } else {
            callback.onGranted();
        }
    }

    /**
     * Single-permission variant: it calls onGranted directly when the permission is already held,
     * and otherwise requests it under a new code.
     */
    public static void requestForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            int requestCode = new Random(System.currentTimeMillis()).nextInt(1000);
            mPermissionCallbacks.put(requestCode, callback);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Results for a request code with no stored callback are ignored. onResult always runs before
     * onGranted, and onGranted runs only when no permission was rejected.
     */
    public static void handleResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<String> grantedPermissions = new ArrayList<>();
        List<String> rejectedPermissions = new ArrayList<>();

        if (mPermissionCallbacks != null) {
            for (Map.Entry<Integer, PermissionCallback> item : mPermissionCallbacks.entrySet()) {
                if (item.getKey() == requestCode) {
                    for (int pos = 0; pos < permissions.length; pos++) {
                        if (grantResults[pos] == PackageManager.PERMISSION_GRANTED) {
                            grantedPermissions.add(permissions[pos]);
                        } else {
                            rejectedPermissions.add(permissions[pos]);
                        }
                    }

                    // Removing the callback means a repeated result for the same code is ignored.
                    PermissionCallback callback = mPermissionCallbacks.remove(requestCode);
                    callback.onResult(grantedPermissions, rejectedPermissions);
                    if (rejectedPermissions.size() == 0) {
                        callback.onGranted();
                    }
                    // Leaving the loop right after removing the entry stops further iteration over
                    // the changed map.
                    break;
                }
            }
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onResult(List<String> grantedPermissions, List<String> rejectedPermissions);
    }
}
