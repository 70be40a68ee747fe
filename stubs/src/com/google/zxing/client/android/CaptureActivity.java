// Stand-in for the ZXing Barcode Scanner app's CaptureActivity (the scanner app is not a served
// library). There is no camera here: a run hands in the scanned text as the EXTRA_SCANNED_TEXT
// extra of the intent that starts (or is re-delivered to) the activity; it becomes a QR-code
// com.google.zxing.Result (zxing core) and goes to handleDecodeExternally.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;

import java.nio.charset.StandardCharsets;

public class CaptureActivity extends Activity {
    public static final String EXTRA_SCANNED_TEXT = "com.google.zxing.client.android.SCANNED_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView viewfinder = new TextView(this);
        viewfinder.setGravity(Gravity.CENTER);
        viewfinder.setText("Scan a QR code");
        setContentView(viewfinder);
        decode(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        decode(intent);
    }

    private void decode(Intent intent) {
        String text = intent == null ? null : intent.getStringExtra(EXTRA_SCANNED_TEXT);
        if (text == null) {
            return;
        }
        Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE);
        handleDecodeExternally(result, new ResultHandler(this, result), null);
    }

    protected void handleDecodeExternally(Result rawResult, ResultHandler resultHandler, Bitmap barcodeBitmap) {
    }
}
