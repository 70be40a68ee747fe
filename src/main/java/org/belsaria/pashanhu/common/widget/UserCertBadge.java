package org.belsaria.pashanhu.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.belsaria.pashanhu.common.R;

/**
 * Pill-shaped badge holding an icon and a fixed text label on a solid background. Its width
 * follows from the icon and the chosen height.
 */
public class UserCertBadge extends View {
    private int height;
    private int width;
    private int backgroundColor = Color.parseColor("#FF7200");
    private Paint paint;
    private Bitmap icon;

    public UserCertBadge(Context context) {
        this(context, null);
    }

    public UserCertBadge(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCertBadge(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserCertBadge(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_certification_personal_badge_logo);
    }


    /**
     * An exact height spec is used as given. Otherwise the height is 1.6 times the icon height,
     * capped by an AT_MOST limit. The width spec is ignored. Width is the drawn icon width plus the
     * label width at a text size of 0.56 times the height, plus 0.8 times the height for padding.
     * For example, a 20 px icon gives a height of 32, a text size of about 17.9 and 25.6 px of
     * padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int val = (int) (1.6f * icon.getHeight());

        if (mode == MeasureSpec.EXACTLY) {
            height = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(val, size);
        } else {
            height = val;
        }
        Rect rect = new Rect();
        paint.setTextSize(0.56f * height);
        paint.getTextBounds("已实名", 0, "已实名".length(), rect);
        int iconWidth = (int) (0.65f * height) * icon.getWidth() / icon.getHeight();
        width = (int) (iconWidth + rect.width() + 0.8f * height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backgroundColor);

        RectF rect = new RectF(0, 0, width, height);
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);

        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        // The icon is scaled to 65% of the height, keeping its aspect ratio. It is placed a third
        // of the height from the left and centered vertically.
        Rect dst = new Rect(0, 0, (int) (0.65f * height) * icon.getWidth() / icon.getHeight(), (int) (0.65f * height));
        RectF dstf = new RectF(dst);
        dstf.offset(height / 3, (height - dst.height()) / 2);
        canvas.drawBitmap(icon, src, dstf, paint);

        paint.setColor(Color.WHITE);
        int sx = (int) (dstf.right + 0.1f * height);
        // This baseline centers the text's ascent-to-descent box on the middle of the view. It
        // relies on the text size set in onMeasure.
        int sy = (int) (height / 2 - (paint.descent() + paint.ascent()) / 2);


        canvas.drawText("已实名", sx, sy, paint);


    }
}
