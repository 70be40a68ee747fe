package org.belsaria.pashanhu.common.hybrid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading view shown by {@link JMFWebView} while a page loads: a centred spinner on white.
 */
public class JMFLoadingIndicator extends FrameLayout {

    public JMFLoadingIndicator(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
