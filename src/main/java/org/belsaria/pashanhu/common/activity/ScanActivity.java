package org.belsaria.pashanhu.common.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.result.ResultHandler;

import im.ycz.zrouter.Nav;

public class ScanActivity extends CaptureActivity {
    /**
     * Every non-empty scan result is shown as a toast. Only http and https links are opened, and
     * only then does the scanner close.
     */
    @Override
    protected void handleDecodeExternally(Result rawResult, ResultHandler resultHandler, Bitmap barcodeBitmap) {
        if(!TextUtils.isEmpty(rawResult.getText())) {
            Toast.makeText(this, rawResult.getText(), Toast.LENGTH_SHORT).show();
            if (rawResult.getText().startsWith("http://") || rawResult.getText().startsWith("https://")) {
                Nav.from(this).to(rawResult.getText(), true);
                finish();
            }
        }
    }
}
