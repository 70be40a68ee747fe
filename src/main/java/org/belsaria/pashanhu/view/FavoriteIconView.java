/*
 * Shows the favorite icon and plays a short scale-up effect on demand. The image is set once at
 * construction. startAnimation builds a fresh animator set on every call, with nothing cached
 * between calls.
 */
package org.belsaria.pashanhu.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;

import org.belsaria.pashanhu.R;

public class FavoriteIconView extends AppCompatImageView {

    public FavoriteIconView(Context context) {
        this(context, null);
    }

    public FavoriteIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(R.drawable.project_menu_ic_favorite);
    }

    public void startAnimation() {
        // Both axes start at half size, so the icon appears to pop from the centre. ObjectAnimator
        // resolves "ScaleX" to the view's setScaleX.
        ObjectAnimator thumbUpScaleX = ObjectAnimator.ofFloat(this, "ScaleX", 0.5f, 1f);
        ObjectAnimator thumbUpScaleY = ObjectAnimator.ofFloat(this, "ScaleY", 0.5f, 1f);
        thumbUpScaleX.setDuration(150);
        // The overshoot interpolator makes the icon briefly grow past full size before settling at
        // 1.
        thumbUpScaleX.setInterpolator(new OvershootInterpolator());
        thumbUpScaleY.setDuration(150);
        thumbUpScaleY.setInterpolator(new OvershootInterpolator());
        AnimatorSet set = new AnimatorSet();
        // Playing both animators together keeps the width and height in step, so the icon never
        // looks stretched during the 150 ms.
        set.playTogether(thumbUpScaleX, thumbUpScaleY);
        set.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
