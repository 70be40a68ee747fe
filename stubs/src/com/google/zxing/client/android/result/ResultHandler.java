// Stand-in for the ZXing Barcode Scanner app's ResultHandler (the scanner app is not a served
// library): what CaptureActivity hands along with a decoded result.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;

public class ResultHandler {
    private final Activity activity;
    private final Result result;

    public ResultHandler(Activity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }

    public Activity getActivity() {
        return activity;
    }

    public Result getResult() {
        return result;
    }
}
