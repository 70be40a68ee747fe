// Stand-in for the Walle channel reader (not served by any registry). The vendor reads the channel
// written into the signed APK; here the build's channel is the app manifest's CHANNEL_ID
// meta-data, so that is what is read. null when the manifest names no channel.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("CHANNEL_ID");
                return channel == null ? null : String.valueOf(channel);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            // not installed: no channel
        }
        return null;
    }
}
