/*
 * Extends a bordered text field into a password input with two icons at its right edge. The eye
 * icon switches the text between masked and plain. The clear icon empties the field. The eye is
 * the right compound drawable, so the framework lays it out. The clear icon is painted by hand in
 * onDraw, just left of the eye, whenever there is text. onTouchEvent hit-tests each down event
 * against both regions using the offsets onDraw paints with, so the drawing and the touch zones
 * must change together.
 */
package org.belsaria.pashanhu.biz.login.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.belsaria.pashanhu.biz.login.R;
import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.common.widget.StylishBorderEditText;

public class PasswordEditText extends StylishBorderEditText {
    /**
     * Two eye icons; which one is set as the right compound drawable follows mShowPlainText.
     */
    private Drawable mEyeOnDrawable;
    private Drawable mEyeOffDrawable;
    private boolean mShowPlainText = false;

    private Drawable mClearTextIndicator;

    public PasswordEditText(Context context) {
        super(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both eye icons get bounds equal to their intrinsic size, because setCompoundDrawables draws
     * with whatever bounds are already set. The input type and the eye then match mShowPlainText,
     * and the other three compound drawables are kept as they were.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        mEyeOnDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_input_indicator_password_show);
        mEyeOffDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_input_indicator_password_hide);
        mEyeOnDrawable.setBounds(0, 0, mEyeOnDrawable.getIntrinsicWidth(), mEyeOnDrawable.getIntrinsicHeight());
        mEyeOffDrawable.setBounds(0, 0, mEyeOffDrawable.getIntrinsicWidth(), mEyeOffDrawable.getIntrinsicHeight());
        if (mShowPlainText) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                mShowPlainText ? mEyeOnDrawable : mEyeOffDrawable,
                getCompoundDrawables()[3]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reloaded on every draw; onTouchEvent also reads this field for its width, so that hit
        // test relies on a draw having happened first.
        mClearTextIndicator = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear);
        mClearTextIndicator.setBounds(0, 0, mClearTextIndicator.getIntrinsicWidth(), mClearTextIndicator.getIntrinsicHeight());
        if (getText().length() > 0) {
            canvas.save();
            // Places the icon left of the eye with a 16dp gap and centres it vertically. Example:
            // width 600, right padding 20, eye 48 wide, clear icon 40 wide and 16dp as 32px give x
            // = 460, so the icon spans 460 to 500.
            canvas.translate(
                    getWidth() - getPaddingRight() - mEyeOnDrawable.getIntrinsicWidth() - mClearTextIndicator.getIntrinsicWidth() - ViewUtil.dp2px(16.0F),
                    getMeasuredHeight() / 2 - mClearTextIndicator.getIntrinsicHeight() / 2);
            mClearTextIndicator.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && (getCompoundDrawables()[2] != null)) {
            boolean isIconEyeClick;
            // The eye sits between the text area and the plain right padding, since
            // getTotalPaddingRight adds the drawable's width and padding. With width 600, padding
            // 20 and total padding 80, x must fall between 520 and 580.
            isIconEyeClick = event.getX() > (getWidth() - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));
            if (isIconEyeClick) {
                if (mShowPlainText) {
                    mShowPlainText = false;
                    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mEyeOffDrawable, getCompoundDrawables()[3]);
                    this.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mShowPlainText = true;
                    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mEyeOnDrawable, getCompoundDrawables()[3]);
                    this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
            // Same span onDraw paints the clear icon in, 460 to 500 in its example. It is checked
            // on every down event, so a tap there on an empty field just sets empty text again.
            boolean isClearIconClick = event.getX() > getWidth() -
                    getPaddingRight() -
                    mEyeOnDrawable.getIntrinsicWidth() -
                    mClearTextIndicator.getIntrinsicWidth() -
                    ViewUtil.dp2px(16.0F)
                                    &&
                    event.getX() < getWidth() -
                            getPaddingRight() -
                            mEyeOnDrawable.getIntrinsicWidth() -
                            ViewUtil.dp2px(16.0F);
            if (isClearIconClick) {
                setText("");
            }
        }
        // The event is passed on after either icon check, so focus, cursor placement and the
        // keyboard still respond to the tap.
        return super.onTouchEvent(event);
    }
}
