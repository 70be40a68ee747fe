/*
 * A custom-drawn badge made of two overlapping rounded pills. The left, primary-colored pill holds
 * an icon and a fixed white label, and the right, lighter pill holds the score in the primary
 * color. The icon bitmap is decoded once in init, and its height is the default badge height.
 * onMeasure works out the height, the text size and both pill widths from the label and score
 * text, storing them in fields that onDraw uses. setScore asks for a new measure pass so the width
 * follows the number of digits.
 */
package org.belsaria.pashanhu.common.widget;

import android.os.Build;
import android.annotation.TargetApi;
import android.content.Context;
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

import org.belsaria.pashanhu.common.R;

public class EnterpriseCertBadge extends View {

    private Bitmap icon;
    private Paint paint;
    private int width;
    private int height;
    /**
     * Drawn as its decimal string. Its width feeds into the measured width.
     */
    private int score = 0;
    /**
     * Height of the icon bitmap in pixels, used when the parent does not fix the height.
     */
    private int iconSize;
    /**
     * Width of the left pill, worked out in onMeasure and used in onDraw for the pill edges and
     * the score's x position.
     */
    private int primaryRectWidth;
    private int primaryColor = Color.parseColor("#009EE8");
    private int secondaryColor = Color.parseColor("#CBE6F3");

    public EnterpriseCertBadge(Context context) {
        this(context, null);
    }

    public EnterpriseCertBadge(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterpriseCertBadge(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EnterpriseCertBadge(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_certification_enterprise_logo);
        iconSize = icon.getHeight();
    }

    /**
     * The width spec is ignored and the width always comes from the content. super.onMeasure is
     * overridden by the final setMeasuredDimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the given height, AT_MOST caps the icon height at the limit, and
        // UNSPECIFIED uses the icon height.
        if (hMode == MeasureSpec.EXACTLY) {
            height = hSize;
        } else if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(iconSize, hSize);
        } else {
            height = iconSize;
        }

        String scoreStr = String.valueOf(score);
        Rect rect = new Rect();
        // The text size is 56% of the height, the same value onDraw sets.
        paint.setTextSize(height * 0.56f);
        paint.getTextBounds("企业认证", 0, "企业认证".length(), rect);
        int primaryTextWidth = rect.width();
        paint.getTextBounds(scoreStr, 0, scoreStr.length(), rect);
        int secondaryTextWidth = rect.width();
        // Icon square (h), gap (0.2h), label, then right padding (0.45h). For example, with h = 40
        // and a 90 px label, this gives 40 + 8 + 90 + 18 = 156.
        primaryRectWidth = (int) (height + height * 0.2f + primaryTextWidth + height * 0.45f);
        // Gap (0.2h), score text, then right padding (0.5h). With h = 40, primaryRectWidth 156 and
        // a 12 px score, this gives 156 + 8 + 12 + 20 = 196.
        width = (int) (primaryRectWidth + height * 0.2f + secondaryTextWidth + height * 0.5f);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(secondaryColor);
        // The secondary pill starts one height to the left of the primary pill's right edge, so it
        // tucks under that rounded end. It is drawn first so the primary pill covers the overlap.
        RectF secondaryRectF = new RectF(primaryRectWidth - height, 0, width, height);
        canvas.drawRoundRect(secondaryRectF, height / 2, height / 2, paint);

        paint.setColor(primaryColor);
        RectF primaryRectF = new RectF(0, 0, primaryRectWidth, height);
        canvas.drawRoundRect(primaryRectF, height / 2, height / 2, paint);

        Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        // The icon is scaled into an h by h square at the left edge, whatever the bitmap's own
        // size.
        Rect destRect = new Rect(0, 0, height, height);
        canvas.drawBitmap(icon, rect, destRect, paint);

        Rect rect1 = new Rect();
        paint.setTextSize(height * 0.56f);
        paint.getTextBounds("企业认证", 0, "企业认证".length(), rect1);
        paint.setColor(Color.WHITE);
        int primaryTextX = (int) (height + height * 0.2f);
        // Moving the baseline down by half of (ascent + descent) from the middle centers the text
        // vertically.
        int primaryTextY = (int) (height / 2 - (paint.descent() + paint.ascent()) / 2);
        canvas.drawText("企业认证", primaryTextX, primaryTextY, paint);

        paint.setColor(primaryColor);
        // The score starts 0.22h past the primary pill's edge, slightly more than the 0.2h gap
        // reserved for it in onMeasure.
        int secondaryTextX = (int) (primaryRectWidth + height * 0.22f);
        canvas.drawText(String.valueOf(score), secondaryTextX, primaryTextY, paint);
    }

    /**
     * Asks for a new measure pass, so the width fits the new score's digits, and redraws.
     */
    public void setScore(int score) {
        this.score = score;
        requestLayout();
        invalidate();
    }

}
