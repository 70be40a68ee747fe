/*
 * Horizontal ProgressBar that installs uikit_line_progressbar as its progress drawable in every
 * constructor, built the same way as LineProgressBar in the loading package. The shorter
 * constructors default the style attribute to the platform horizontal bar style, so a bare
 * construction also draws as a line.
 */
package org.belsaria.pashanhu.uikit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import org.belsaria.pashanhu.uikit.R;

public class ZLineProgressBar extends ProgressBar {

    public ZLineProgressBar(Context context) {
        this(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public ZLineProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public ZLineProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Applied after super so it replaces the progress drawable set by the style or XML.
        setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.uikit_line_progressbar));
    }

    /**
     * Needs API 21 or later, where ProgressBar has this four-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZLineProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.uikit_line_progressbar));
    }
}
