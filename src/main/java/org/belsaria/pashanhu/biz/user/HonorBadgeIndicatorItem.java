/*
 * Custom view that draws a badge bitmap with a white number over it, used as one numbered item of
 * a pager indicator. The number comes from the badgeNumber attribute or from setNumber, which
 * triggers a redraw. onMeasure sizes the view from the bitmap unless the parent fixes or caps the
 * size, and onDraw scales the text from the measured width and height stored there.
 */
package org.belsaria.pashanhu.biz.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.belsaria.pashanhu.R;

public class HonorBadgeIndicatorItem extends View {
    private Bitmap badgeIcon;
    private Paint paint;
    private int numberValue;
    /**
     * Measured size saved in onMeasure and reused by onDraw for text size and position.
     */
    private int width;
    private int height;

    public HonorBadgeIndicatorItem(Context context) {
        this(context, null);
    }

    public HonorBadgeIndicatorItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HonorBadgeIndicatorItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HonorBadgeIndicatorItem);
        // Reads the initial number, defaulting to 0.
        numberValue = attributes.getInt(R.styleable.HonorBadgeIndicatorItem_badgeNumber, 0);
        attributes.recycle();
        // Decoded once per view; its pixel size is the desired size in onMeasure.
        badgeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user_honor_ic_badge_container);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setNumber(int number) {
        numberValue = number;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int desireHeight = badgeIcon.getHeight();
        int desireWidth = badgeIcon.getWidth();

        // EXACTLY takes the parent's size, AT_MOST caps the bitmap size by the limit, and
        // UNSPECIFIED uses the bitmap size; width below follows the same three cases.
        if (mode == MeasureSpec.EXACTLY) {
            height = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(desireHeight, size);
        } else {
            height = desireHeight;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desireWidth, widthSize);
        } else {
            width = desireWidth;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Source and destination rectangles are identical, so the bitmap is drawn unscaled at the
        // top-left regardless of the measured size.
        Rect source = new Rect(0, 0, badgeIcon.getWidth(), badgeIcon.getHeight());
        RectF destRectF = new RectF(source);
        canvas.drawBitmap(badgeIcon, source, destRectF, paint);

        paint.setColor(Color.WHITE);
        // Text size follows the measured width: a 60px-wide view gets 21px text.
        paint.setTextSize(0.35F * width);
        Rect textBounds = new Rect();
        paint.getTextBounds(String.valueOf(numberValue), 0, String.valueOf(numberValue).length(), textBounds);
        // x is (width - textWidth) / 2.1 and the baseline is height/2 plus a fifth of the text
        // height. Example: width 60 and text width 10 give x ≈ 23.8; height 60 and text height 15
        // give baseline 33.
        canvas.drawText(String.valueOf(numberValue), (width - textBounds.width()) / 2.1F, height / 2F + textBounds.height() / 5F, paint);
    }
}
