/*
 * Single-line edit text without the platform background that draws its own bottom line, colored by
 * focus. Text changes are published as an RxJava stream of strings. When the showClearIndicator
 * attribute is true, it also draws a clear icon at the right edge and empties the text when that
 * area is touched. init sets everything up in order: theme colors, XML overrides, paint, view
 * settings, text watcher, then the icon. onDraw and onTouchEvent rely on the icon and flag fixed
 * there.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.belsaria.pashanhu.uikit.utils.ScreenUtil;

/**
 * Bottom lined stylish edit text
 */
public class StylishEditText extends AppCompatEditText {

    /**
     * These defaults apply only when the theme lacks colorPrimary or colorPrimaryDark.
     */
    private int mNormalBorderColor = Color.LTGRAY;
    private int mFocusedBorderColor = Color.DKGRAY;
    private int mBorderWidth = ScreenUtil.dp2px(1);

    protected boolean mShowClearIndicator;
    /**
     * The icon is non-null only when mShowClearIndicator was true during init. onTouchEvent guards
     * on null, while onDraw guards on the flag.
     */
    protected Drawable mClearTextIndicator;
    private Paint mPaint;
    private PublishSubject<String> subject = PublishSubject.create();

    public StylishEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StylishEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StylishEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Use theme primary and primary dark as default color
        TypedValue tv = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(tv.data, new int[]{
                R.attr.colorPrimary,
                R.attr.colorPrimaryDark
        });
        // The theme's colorPrimary becomes the normal border and colorPrimaryDark the focused
        // border. XML attributes then override both.
        mNormalBorderColor = a.getColor(0, mNormalBorderColor);
        mFocusedBorderColor = a.getColor(1, mFocusedBorderColor);
        a.recycle();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StylishEditText, defStyleAttr, 0);
        mNormalBorderColor = ta.getColor(R.styleable.StylishEditText_normalBorderColor, mNormalBorderColor);
        mFocusedBorderColor = ta.getColor(R.styleable.StylishEditText_focusedBorderColor, mFocusedBorderColor);
        mBorderWidth = ta.getDimensionPixelSize(R.styleable.StylishEditText_borderWidth, mBorderWidth);
        // The indicator is off unless the attribute is set to true.
        mShowClearIndicator = ta.getBoolean(R.styleable.StylishEditText_showClearIndicator, mShowClearIndicator);
        ta.recycle();

        mPaint = new Paint();

        setMaxLines(1);
        // With no background there is no stock underline, so the only line is the one onDraw
        // paints.
        setBackgroundDrawable(null);
        setGravity(Gravity.CENTER_VERTICAL);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is emitted after every change, including programmatic
                // setText calls and the clear tap.
                subject.onNext(s.toString());
            }
        });

        if (mShowClearIndicator) {
            mClearTextIndicator = ContextCompat.getDrawable(getContext(), R.drawable.uikit_ic_clear);
            // Bounds at the intrinsic size let draw() paint the icon at the canvas origin, which
            // onDraw then translates.
            mClearTextIndicator.setBounds(0, 0, mClearTextIndicator.getIntrinsicWidth(),
                    mClearTextIndicator.getIntrinsicHeight());
            // The right padding grows by the icon width plus 1.5, truncated, so text stops before
            // the icon. A 48px icon adds (int)(49.5) = 49px.
            setPadding(getPaddingLeft(),
                    getPaddingTop(),
                    getPaddingRight() + (int) (mClearTextIndicator.getIntrinsicWidth() + 1.5),
                    getPaddingBottom());
        }
    }

    public Observable<String> getTextWatchObservable() {
        return subject;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is chosen on every draw from the current focus.
        mPaint.setColor(isFocused() ? mFocusedBorderColor : mNormalBorderColor);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setAntiAlias(true);

        // The bottom line spans the full measured width at the measured height, with a stroke of
        // mBorderWidth.
        canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), mPaint);
        // The icon appears only while there is text to clear.
        if (mShowClearIndicator && getText().length() > 0) {
            canvas.save();
            // The icon is moved to the right edge and centered vertically with integer division.
            // For a 100px height and a 48px icon, it is drawn at y = 50 - 24 = 26.
            canvas.translate(getMeasuredWidth() - mClearTextIndicator.getIntrinsicWidth(),
                    (getMeasuredHeight()) / 2 - mClearTextIndicator.getIntrinsicHeight() / 2);
            mClearTextIndicator.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is tested, and the hit area is a full-height strip one icon wide
        // at the right edge. The event still goes to super, so focus and cursor handling continue
        // as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mClearTextIndicator != null) {
            if (event.getX() > getWidth() - mClearTextIndicator.getIntrinsicWidth() && event.getX() < getWidth()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
