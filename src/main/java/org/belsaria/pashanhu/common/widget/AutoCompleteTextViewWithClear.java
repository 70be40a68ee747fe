/*
 * Adds a clear icon in the right compound-drawable position of an AutoCompleteTextView. A text
 * watcher shows the icon whenever there is text, a focus listener hides it when focus is lost, and
 * a touch on the icon's area empties the field. Each constructor calls init once, so the icon and
 * both listeners are set up.
 */
package org.belsaria.pashanhu.common.widget;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;

import org.belsaria.pashanhu.R;

/**
 * 带清除按钮的AutoCompleteTextView自定义组件
 */

public class AutoCompleteTextViewWithClear extends android.widget.AutoCompleteTextView {

    /**
     * clear 按钮
     */
    public Drawable ic_clear;



    /**
 * 建立一个对象
 * @param context 上下文
 * @param attrs 装载xml文件的属性
 * @param defStyleAttr 属性的引用
 */
public AutoCompleteTextViewWithClear(android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


/**
 * 建立一个对象
 * @param context 上下文
 * @param attrs 装载xml文件的属性
 */
    public AutoCompleteTextViewWithClear(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 建立一个对象
     * @param context 上下文
     */
    public AutoCompleteTextViewWithClear(android.content.Context context) {
        super(context);
        init();
    }

    /**
     * 初始化函数
     */
    public void init(){
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        ic_clear=getCompoundDrawables()[2];
        if(ic_clear==null) {
          ic_clear = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_grey_delete);
          // With no drawable at all, init returns before registering either listener, so the
          // widget behaves like a plain AutoCompleteTextView.
          if(ic_clear==null)return;
        }
        // Bounds are required because setCompoundDrawables, unlike the IntrinsicBounds variant,
        // draws each drawable at its current bounds.
        ic_clear.setBounds(0, 0, ic_clear.getIntrinsicWidth(), ic_clear.getIntrinsicHeight());
        //addTextChangedListener是EditTView内容改变的接受器
        addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //内容改变设置清除删除按钮的可见性，注意getCompoundDrawables()[2]即就是右边Drawable对象
                android.graphics.drawable.Drawable temp = s.length() > 0 ? ic_clear : null;
                // The drawable is swapped only when the state changes. Typing the first character
                // adds the icon, deleting the last character removes it, and other edits leave it
                // alone.
                if ((s.length() > 0 && getCompoundDrawables()[2] == null)||(s.length() <= 0 && getCompoundDrawables()[2] != null)) {
                    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], temp, getCompoundDrawables()[3]);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //当焦点改变的时候的监听器
        setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    if(((android.widget.EditText)v).getText().length()>0){
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], ic_clear, getCompoundDrawables()[3]);

                    }else{
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);

                    }

                } else {
                    //无焦点的时候不显示任何图片
                    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
                }

            }
        });

    }

    /**
     * 触摸事件中判断是否点击了右侧清除按钮，是则清空内容
     * @param event 触摸事件的对象
     * @return 表示当前的触摸事件是否已经完成
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {

            if (getCompoundDrawables()[2] != null) {
                // The hit zone runs from where the total right padding (which includes the icon)
                // begins to where the plain right padding begins. For example, width 600, total
                // right padding 80 and right padding 20 give an x between 520 and 580.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    this.setText("");
                }
            }
        }

        // Only the text is cleared. The event still goes to super, so normal touch handling
        // continues.
        return super.onTouchEvent(event);
    }


}
