/*
 * Draws a header text view with a fixed height of twice its text size and a colored line along its
 * bottom edge. Each constructor calls init, which reads the optional underlineColor attribute and
 * creates the Paint. onMeasure fixes the size, and onDraw draws the text first and then the line
 * on top.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import org.belsaria.pashanhu.uikit.utils.ScreenUtil;

public class SectionHeaderTextView extends AppCompatTextView {

    private int mUnderlineColor = Color.GRAY;
    private int mUnderlinePadding = ScreenUtil.dp2px(4);
    private Paint mPaint;

    public SectionHeaderTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SectionHeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SectionHeaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // If the underlineColor attribute is absent, the gray field default is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionHeaderTextView, defStyleAttr, 0);
        mUnderlineColor = a.getColor(R.styleable.SectionHeaderTextView_underlineColor, mUnderlineColor);
        a.recycle();

        mPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec as-is, whatever its mode, and the height ignores
        // padding and line count: a 16px text size gives a 32px tall view.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSize, (int) (2 * getTextSize()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mUnderlineColor);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        // The line runs at y equal to the measured height with a 2px stroke, across the full
        // measured width.
        canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), mPaint);
    }
}
