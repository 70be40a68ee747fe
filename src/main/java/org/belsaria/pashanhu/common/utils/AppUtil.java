/*
 * Reports whether any running process has the same name as the app's package.
 */
package org.belsaria.pashanhu.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtil {
    /**
     * 判断应用进程是否正在运行
     */
    public static boolean isAppRunning(Context context){
        ActivityManager activityManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);//获取应用程序管理器
        List<ActivityManager.RunningAppProcessInfo> procInfos=activityManager.getRunningAppProcesses();//获取进程列表
        String packageName=context.getApplicationContext().getPackageName();
        // With no process list the app is reported as not running.
        if(procInfos!=null)
        {
            for(ActivityManager.RunningAppProcessInfo processInfo:procInfos) {
                // The match must be exact, so processes named with a suffix after the package name
                // do not count.
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
