// Stand-in for the Umeng share SDK's Alipay share-result activity (not served by any registry).
// Shares go to the platform apps through plain intents (see ShareAction), so no result ever comes
// back here; when the platform app opens this activity, it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class ShareCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
