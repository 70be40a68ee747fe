/*
 * Button-like frame that shows either a label or an indeterminate spinner in its place.
 * Construction inflates a fixed layout into the frame and reads text, text size and text color
 * from XML attributes. It also tints the spinner with the label's default color. setEnabled then
 * swaps which of the two is visible, so a disabled view shows the spinner.
 */
package org.belsaria.pashanhu.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.belsaria.pashanhu.common.R;

public class ProgressBarButton extends FrameLayout {
    private static final int DEFAULT_TEXT_SIZE_SP = 15;

    private TextView tv_text;
    private ProgressBar progress;

    public ProgressBarButton(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ProgressBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ProgressBarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressBarButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated children join this frame and the returned view is
        // the frame itself, so the lookups below search its subtree.
        View view = inflater.inflate(R.layout.rl_progressbar_button, this, true);

        tv_text = (TextView) view.findViewById(R.id.tv_text_view);
        progress = (ProgressBar) view.findViewById(R.id.progress);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarButton, defStyleAttr, defStyleRes);
        // getDimensionPixelSize returns pixels and the fallback is converted from sp to pixels, so
        // setTextSize below uses COMPLEX_UNIT_PX.
        int textSize = a.getDimensionPixelSize(R.styleable.ProgressBarButton_android_textSize, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, context.getResources().getDisplayMetrics())));
        ColorStateList textColor = a.getColorStateList(R.styleable.ProgressBarButton_android_textColor);
        CharSequence text = a.getText(R.styleable.ProgressBarButton_android_text);
        // Every attribute value is already held in a local before the array is recycled.
        a.recycle();

        if (text != null) {
            tv_text.setText(text);
        }
        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        tv_text.setTextColor(textColor);

        // The spinner takes only the default color of the state list, multiplied onto its
        // drawable, so it matches the label in the normal state only.
        progress.getIndeterminateDrawable().setColorFilter(textColor.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
    }

    public void setText(int resId) {
        tv_text.setText(resId);
    }

    public void setText(String text) {
        tv_text.setText(text);
    }

    /**
     * Disabled shows the spinner and makes the label INVISIBLE rather than GONE, so the label
     * still holds its space and the frame's size does not change. Enabled hides the spinner with
     * GONE.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            progress.setVisibility(View.GONE);
            tv_text.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            tv_text.setVisibility(View.INVISIBLE);
        }
        super.setEnabled(enabled);
    }
}
