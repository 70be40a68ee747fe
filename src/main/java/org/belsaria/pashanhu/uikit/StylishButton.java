/*
 * Builds a button whose background and text colors follow its pressed, focused and enabled state
 * entirely in code. init takes default colors from the theme's colorPrimary and colorPrimaryDark,
 * overrides them with StylishButton XML attributes, and then calls setupBackground.
 * setupBackground builds rounded GradientDrawables into a StateListDrawable. The text
 * ColorStateList is built from the same states table, so background and text switch on the same
 * rows.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import org.belsaria.pashanhu.uikit.utils.ScreenUtil;

/**
 * Button with style
 */
public class StylishButton extends AppCompatButton {

    /**
     * These literals are used only where the theme lacks colorPrimary or colorPrimaryDark, or, for
     * the disabled color, where no XML value is given.
     */
    private int mNormalBackgroundColor = Color.parseColor("#777777");
    private int mPressedBackgroundColor = Color.parseColor("#666666");
    private int mDisabledBackgroundColor = Color.parseColor("#999999");
    /**
     * A color of 0 is fully transparent ARGB, so a border is invisible unless a border color
     * attribute is set.
     */
    private int mNormalBorderColor = 0;
    private int mPressedBorderColor = 0;
    private int mDisabledBorderColor = 0;
    private int mBorderWidth = ScreenUtil.dp2px(1);
    private int mNormalTextColor = Color.WHITE;
    private int mPressedTextColor = Color.WHITE;
    private int mDisabledTextColor = Color.WHITE;
    private int mCornerRadius = ScreenUtil.dp2px(2);

    private StateListDrawable mStateBackground;

    /**
     * Row order matters because both state lists use the first row whose states all match. Pressed
     * and focused must come before plain enabled, so an enabled, pressed button hits row 0 rather
     * than row 2. The negated attribute in the last row matches any disabled button.
     */
    private int[][] states = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
            new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled}
    };

    public StylishButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StylishButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StylishButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // Clearing the state list animator removes the platform's press elevation animation on
        // Lollipop and later, leaving only the color change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }

        setGravity(Gravity.CENTER);
        setClickable(true);

        // Use theme primary and primary dark as default color
        TypedValue tv = new TypedValue();
        // A new TypedValue's data is 0, so no extra style is applied and both colors are resolved
        // from the context's theme.
        TypedArray a = context.obtainStyledAttributes(tv.data, new int[]{
                R.attr.colorPrimary,
                R.attr.colorPrimaryDark
        });
        // Indices 0 and 1 follow the order of the attribute array above.
        int colorPrimary = a.getColor(0, mNormalBackgroundColor);
        int colorPrimaryDark = a.getColor(1, mPressedBackgroundColor);
        a.recycle();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StylishButton, defStyleAttr, 0);

        // XML values win over theme colors. The pressed and disabled text and border colors fall
        // back to the normal value just read, so each normal line must stay before its siblings.
        // For example, setting only normalTextColor to black makes the text black in all three
        // states.
        mNormalBackgroundColor = ta.getColor(R.styleable.StylishButton_normalBackgroundColor, colorPrimary);
        mPressedBackgroundColor = ta.getColor(R.styleable.StylishButton_pressedBackgroundColor, colorPrimaryDark);
        mDisabledBackgroundColor = ta.getColor(R.styleable.StylishButton_disabledBackgroundColor, mDisabledBackgroundColor);
        mNormalTextColor = ta.getColor(R.styleable.StylishButton_normalTextColor, mNormalTextColor);
        mPressedTextColor = ta.getColor(R.styleable.StylishButton_pressedTextColor, mNormalTextColor);
        mDisabledTextColor = ta.getColor(R.styleable.StylishButton_disabledTextColor, mNormalTextColor);
        // The corner radius and border width arrive as pixel sizes, rounded by
        // getDimensionPixelSize.
        mCornerRadius = ta.getDimensionPixelSize(R.styleable.StylishButton_cornerRadius, mCornerRadius);
        mNormalBorderColor = ta.getColor(R.styleable.StylishButton_normalBorderColor, mNormalBorderColor);
        mPressedBorderColor = ta.getColor(R.styleable.StylishButton_pressedBorderColor, mNormalBorderColor);
        mDisabledBorderColor = ta.getColor(R.styleable.StylishButton_disabledBorderColor, mNormalBorderColor);
        mBorderWidth = ta.getDimensionPixelSize(R.styleable.StylishButton_borderWidth, mBorderWidth);

        ta.recycle();

        // This must run after every field above is read, because the drawables copy the field
        // values.
        setupBackground();

        // The entries line up with the states rows: pressed, focused (which reuses the pressed
        // color), enabled, and disabled.
        int[] colors = new int[]{
                mPressedTextColor,
                mPressedTextColor,
                mNormalTextColor,
                mDisabledTextColor
        };
        ColorStateList lstButtonsTextColor = new ColorStateList(states, colors);
        setTextColor(lstButtonsTextColor);
    }

    /**
     * Pressed and focused share pressedBackground. This runs only from init, so changing fields later does not
     * update the background.
     */
    private void setupBackground() {
        // All three drawables share the same stroke width and corner radius and differ only in
        // fill and stroke color.
        GradientDrawable normalBackground = new GradientDrawable();
        normalBackground.setColor(mNormalBackgroundColor);
        normalBackground.setStroke(mBorderWidth, mNormalBorderColor);
        normalBackground.setCornerRadius(mCornerRadius);

        GradientDrawable pressedBackground = new GradientDrawable();
        pressedBackground.setColor(mPressedBackgroundColor);
        pressedBackground.setStroke(mBorderWidth, mPressedBorderColor);
        pressedBackground.setCornerRadius(mCornerRadius);

        GradientDrawable disabledBackground = new GradientDrawable();
        disabledBackground.setColor(mDisabledBackgroundColor);
        disabledBackground.setStroke(mBorderWidth, mDisabledBorderColor);
        disabledBackground.setCornerRadius(mCornerRadius);

        // States are added in the same order as the states table, so the first-match lookup picks
        // pressed or focused before normal.
        mStateBackground = new StateListDrawable();
        mStateBackground.addState(states[0], pressedBackground);
        mStateBackground.addState(states[1], pressedBackground);
        mStateBackground.addState(states[2], normalBackground);
        mStateBackground.addState(states[3], disabledBackground);

        // This replaces any background set in XML or by the parent class.
        setBackgroundDrawable(mStateBackground);
    }
}
