/*
 * Text view that paints a filled rounded rectangle behind its text, with fill color and corner
 * radius taken from XML attributes.
 */
package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.utils.ViewUtil;

public class RoudableTextView extends AppCompatTextView {
    private int mSolidColor = Color.GRAY;
    private int mCornerRadius = ViewUtil.dp2px(2);

    public RoudableTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoudableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoudableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Each attribute falls back to the field's current default when it is not set: gray for the
     * color, and the value of ViewUtil.dp2px(2) for the radius.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoudableTextView, defStyleAttr, 0);
        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoudableTextView_radius, mCornerRadius);
        mSolidColor = a.getColor(R.styleable.RoudableTextView_solidColor, mSolidColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(mSolidColor);
        mPaint.setAntiAlias(true);

        // The rectangle spans the whole measured size, and drawing it before super.onDraw keeps
        // the text on top of the fill.
        RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, mPaint);

        super.onDraw(canvas);
    }

}
