// Stand-in for the Umeng share SDK's entry point (not served by any registry). Shares go straight
// to the platform apps through Android intents (see ShareAction), so there is no vendor sign-in
// flow whose activity result would need forwarding.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing waits for a result: ShareAction hands the content over without a callback
    }
}
