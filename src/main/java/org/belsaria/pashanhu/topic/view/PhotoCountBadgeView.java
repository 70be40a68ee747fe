/*
 * Styles a text view in code as a compact count label: a rounded, translucent black background,
 * white centred 11sp text and padding only at the sides. setPhotoCount then turns the number into
 * the shown text.
 */
package org.belsaria.pashanhu.topic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Small dark badge over a thumbnail grid that tells how many photos the topic has in all.
 */
public class PhotoCountBadgeView extends AppCompatTextView {

    public PhotoCountBadgeView(Context context) {
        this(context, null);
    }

    public PhotoCountBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // ARGB colour: alpha 0x99 over black, so the thumbnails under the badge stay partly
        // visible.
        background.setColor(0x99000000);
        background.setCornerRadius(2 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // Padding goes on the left and right only, so the badge height follows the text line. At
        // density 2.0 each side gets 8px.
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * 7 shows "7张".
     */
    public void setPhotoCount(int count) {
        setText(count + "张");
    }
}
