/*
 * Draws a row of filled circles, one per slide of a ZSlider, colouring the one at the slider's
 * current position differently. setupSlider stores the slider, reads the dot count once from its
 * adapter, and registers a listener that redraws after each settled slide change. Until it is
 * called the count is zero and nothing is drawn. Measuring works out the natural row width from
 * padding, dot size and margins and keeps it in mRealWidth, and onDraw centres that row inside the
 * measured width.
 */
package org.belsaria.pashanhu.uikit.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.belsaria.pashanhu.uikit.R;

public class ZSlideIndicator extends View {

    private ZSlider mSlider;

    /**
     * Dot diameter in pixels; defaults to 8dp, for example 16px at density 2.
     */
    private int mUnitSize;
    private int mUnitMargin;
    private int mUnitColor;
    private int mUnitActiveColor;

    private int mCount;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Natural width including padding, set by measureWidth; onDraw uses it to centre the dots.
     */
    private int mRealWidth;
    private Paint paint;

    public ZSlideIndicator(Context context) {
        this(context, null);
    }

    public ZSlideIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZSlideIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZSlideIndicator, defStyleAttr, 0);
        mUnitSize = typedArray.getDimensionPixelSize(R.styleable.ZSlideIndicator_indicatorSize, (int) (getResources().getDisplayMetrics().density * 8));
        // The gap between dots defaults to the dot size.
        mUnitMargin = typedArray.getDimensionPixelSize(R.styleable.ZSlideIndicator_indicatorMargin, mUnitSize);
        mUnitColor = typedArray.getColor(R.styleable.ZSlideIndicator_indicatorColor, Color.LTGRAY);
        mUnitActiveColor = typedArray.getColor(R.styleable.ZSlideIndicator_indicatorActiveColor, Color.DKGRAY);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec) {
        int result;

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        // N dots need N-1 gaps; for example 3 dots of 16px with 16px margins and no padding give
        // 48 + 32 = 80.
        result = getPaddingLeft() + getPaddingRight() + mUnitSize * mCount + mUnitMargin * Math.max(mCount - 1, 0);
        mRealWidth = result;
        // EXACTLY takes the parent's size, AT_MOST clamps the natural width, and UNSPECIFIED keeps
        // it.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;

        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }

        return mViewWidth = result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result;

        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        result = getPaddingTop() + getPaddingBottom() + mUnitSize;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;

        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }

        return mViewHeight = result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // With a view width of 200, a natural width of 100 and a left padding of 10, startX = 100
        // - 50 + 10 = 60, so the dots span 60 to 140.
        int startX = mViewWidth / 2 - mRealWidth / 2 + getPaddingLeft();
        canvas.translate(startX, getPaddingTop());

        for (int i = 0; i < mCount; ++i) {
            // Compared on every draw, so the highlight follows the slider's current position as
            // soon as the view is invalidated.
            paint.setColor(mSlider.getCurrentPosition() == i ? mUnitActiveColor : mUnitColor);
            // The circle is centred in a square of one dot size at the current origin; the radius
            // uses integer division.
            canvas.drawCircle(mUnitSize / 2f, mUnitSize / 2f, mUnitSize / 2, paint);
            // Moves the origin by one dot plus its margin; the save and restore around the loop
            // undo these shifts.
            canvas.translate(mUnitSize + mUnitMargin, 0);
        }

        canvas.restore();
    }

    public void setupSlider(ZSlider slider) {
        if (slider != null) {
            mSlider = slider;
            mCount = slider.getAdapter().getItemCount();

            // Redraws only, with no new layout, after each settled slide change.
            slider.addOnSlideChangeListener(new ZSlider.OnSlideChangeListener() {
                @Override
                public void onSelected(int position) {
                    invalidate();
                }
            });

            invalidate();
        }
    }
}
