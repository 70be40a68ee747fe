/*
 * A like button with a count. Each tap floats a plus-one icon up while fading it, marks the view
 * selected, adds one to the shown number, and then forwards the tap to the listener given to
 * setOnClickListener. The view registers itself as its own click handler, and the overridden
 * setOnClickListener only stores the outside listener, so that handler stays in place.
 */
package org.belsaria.pashanhu.uikit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class FancyLikeButton extends FrameLayout implements View.OnClickListener {
    private TextView text;
    private View.OnClickListener likeClickListener;
    private Drawable plusDrawable;
    private int plusIconHeight;
    private int plusIconWidth;
    private int movementOffset;
    private LayoutParams plusIconLayoutParams;

    public FancyLikeButton(Context context) {
        this(context, null);
    }

    public FancyLikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyLikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.uikit_view_fancy_like_btn, this, true);
        text = findViewById(R.id.tv_like_content);
        plusDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_feed_action_like_plus_one);
        plusIconHeight = plusDrawable.getIntrinsicHeight();
        plusIconWidth = plusDrawable.getIntrinsicWidth();
        // Every plus-one icon shares this drawable and these LayoutParams, sized from the
        // drawable's intrinsic size and pinned to the bottom.
        plusIconLayoutParams = new LayoutParams(plusIconWidth, plusIconHeight);
        plusIconLayoutParams.gravity = Gravity.BOTTOM;
        // The distance each icon rises: 32 dp in pixels, for example 96 px at density 3.0.
        movementOffset = (int) (32 * getResources().getDisplayMetrics().density);
        super.setOnClickListener(this);
    }

    public void setNumberValue(int count) {
        text.setText(count + "");
    }

    public int getNumberValue() {
        // Empty text counts as 0; any other text must parse as an integer.
        return !TextUtils.isEmpty(text.getText().toString()) ? Integer.valueOf(text.getText().toString()) : 0;
    }

    @Override
    public void onClick(View view) {
        // A new icon is made per tap, so rapid taps animate several at once, and each removes only
        // itself when its animation ends.
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(plusDrawable);
        imageView.setLayoutParams(plusIconLayoutParams);
        addView(imageView);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(imageView, ImageView.ALPHA, 1f, 0f);
        alphaAnim.setDuration(300);
        // The fade runs from 200 ms to 500 ms, so it finishes together with the 500 ms rise.
        alphaAnim.setStartDelay(200);
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(imageView, ImageView.TRANSLATION_Y, 0f, -movementOffset);
        moveAnim.setDuration(500);
        animSet.playTogether(moveAnim, alphaAnim);
        animSet.setTarget(imageView);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
            }
        });
        animSet.start();
        setSelected(true);
        setNumberValue(getNumberValue() + 1);
        if (likeClickListener != null) {
            likeClickListener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        likeClickListener = listener;
    }
}
