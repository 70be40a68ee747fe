package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Title: 软键盘是否显示层次检测布局<br>
 * Description: 软键盘是否显示层次检测布局<br>
 */
public class KeyboardAwareLinearLayout extends LinearLayout {
  private OnSoftKeyboardListener onSoftKeyboardListener;

  /**
   * Instantiates a new Keyboard aware linear layout.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public KeyboardAwareLinearLayout(Context context,
                                   AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Instantiates a new Keyboard aware linear layout.
   *
   * @param context the context
   */
  public KeyboardAwareLinearLayout(Context context) {
    super(context);
  }

  /**
   * 根据新的测量高度与上次测量高度比较，判断软键盘显示/隐藏
   * Compares the new measured height with the previous one to detect the softinput
   *
   * @param widthMeasureSpec  width measure spec
   * @param heightMeasureSpec height measure spec
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (onSoftKeyboardListener != null) {
      // Only the size part of the spec is compared; the mode is ignored.
      final int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
      // Still holds the previous pass's height because super.onMeasure has not run yet. On the
      // first pass it is 0, so "hidden" is reported.
      final int oldHeight = this.getMeasuredHeight();
      // Every measure pass fires exactly one callback. An unchanged or larger height counts as
      // hidden, so listeners may get repeated calls.
      if (oldHeight > newHeight) {
        onSoftKeyboardListener.onKeyboradShown();
      } else {
        onSoftKeyboardListener.onKeyboardHidden();
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * 设置键盘显示或隐藏的回调
   * call back while softinput shown or hidden
   *
   * @param onSoftKeyboardListener {@link OnSoftKeyboardListener}
   */
  public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
    this.onSoftKeyboardListener = onSoftKeyboardListener;
  }

  /**
   * 软键盘显示/隐藏监听
   * SoftInput callback
   */
  public interface OnSoftKeyboardListener {
    /**
     * 软键盘显示
     * callback while keyboard shown
     */
    void onKeyboradShown();

    /**
     * 软键盘隐藏
     * callback while keyboard hidden
     */
    void onKeyboardHidden();
  }

}
