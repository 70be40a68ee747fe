/*
 * An EditText with an eye icon at its right end that switches the text between masked and plain.
 * init loads both icons, sizes them and starts in the hidden state. A tap on the icon area, or a
 * call to setShowed, swaps the transformation method and the icon, then notifies the listener. The
 * left, top and bottom compound drawables are always kept as they are.
 */
package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.belsaria.pashanhu.R;

public class PasswordEditTextWithEye extends AppCompatEditText {

    private Drawable ic_eye_visible;
    private Drawable ic_eye_invisible;
    private boolean mIsShowed;

    private OnShowedChangedListener mOnShowedChangedListener;

    public PasswordEditTextWithEye(Context context) {
        super(context);
        init();
    }

    public PasswordEditTextWithEye(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditTextWithEye(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 显示或者隐藏密码
     */
    public void setShowed(boolean isShow) {
        mIsShowed = isShow;
        Drawable right;
        if (isShow) {
            right = ic_eye_visible;
            // HideReturnsTransformationMethod shows the characters as typed and only hides
            // carriage returns.
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            right = ic_eye_invisible;
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 设置Icon显示
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);

        // The listener is called even when the new value equals the old one.
        if (mOnShowedChangedListener != null) {
            mOnShowedChangedListener.onShowedChanged(mIsShowed);
        }
    }

    public void setOnShowedChangedListener(OnShowedChangedListener l) {
        mOnShowedChangedListener = l;
    }

    private void init() {
        // 初始化资源
        mIsShowed = false;
        // getDrawable can return null; a null end drawable turns off the tap toggle in
        // onTouchEvent.
        ic_eye_visible = ContextCompat.getDrawable(getContext(), R.drawable.ic_eye_visibility_on);
        ic_eye_invisible = ContextCompat.getDrawable(getContext(), R.drawable.ic_eye_visibility_off);
        if (ic_eye_visible != null) {
            // Without explicit bounds, a drawable has an empty rectangle and is not drawn by
            // setCompoundDrawables.
            ic_eye_visible.setBounds(0, 0,
                    ic_eye_visible.getIntrinsicWidth(), ic_eye_visible.getIntrinsicHeight());
        }
        if (ic_eye_invisible != null) {
            ic_eye_invisible.setBounds(0, 0,
                    ic_eye_invisible.getIntrinsicWidth(), ic_eye_invisible.getIntrinsicHeight());
        }

        //Icon显示

        Drawable right;
        // mIsShowed was just set to false, so the masked branch runs here and the field starts in
        // the masked state.
        if (mIsShowed) {
            right = ic_eye_visible;
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            right = ic_eye_invisible;
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 设置Icon显示
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN toggles, and only when an end drawable is present.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && getCompoundDrawables()[2] != null) {

            // The hit area runs from the icon's left edge, including drawable padding, to the
            // inner edge of the right padding; for example, width 600, padding 20 and a 48-pixel
            // icon with no drawable padding give a totalPaddingRight of 68, so x must lie in (532,
            // 580).
            boolean isIconEyeClick =
                    event.getX() > (getWidth() - getTotalPaddingRight())
                            && (event.getX() < ((getWidth() - getPaddingRight())));

            if (isIconEyeClick) {

                // This branch does the same work as setShowed with the opposite value.
                if (mIsShowed) {
                    mIsShowed = false;
                    // 不可见的眼睛
                    setCompoundDrawables(getCompoundDrawables()[0],
                            getCompoundDrawables()[1],
                            ic_eye_invisible,
                            getCompoundDrawables()[3]);
                    setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    mIsShowed = true;
                    // 可见的眼睛
                    setCompoundDrawables(getCompoundDrawables()[0],
                            getCompoundDrawables()[1],
                            ic_eye_visible,
                            getCompoundDrawables()[3]);
                    setTransformationMethod((HideReturnsTransformationMethod
                            .getInstance()));
                }

                if (mOnShowedChangedListener != null) {
                    mOnShowedChangedListener.onShowedChanged(mIsShowed);
                }
            }
        }
        // The event always reaches the superclass, so focus and cursor handling still happen on an
        // icon tap.
        return super.onTouchEvent(event);
    }

    public interface OnShowedChangedListener {
        void onShowedChanged(boolean isShowed);
    }
}
