/*
 * Keeps its own count field in step with the shown text through setCount. It keeps the icon's
 * opacity in step with the checked state through setChecked and setIcon, both of which end in
 * updateIcon. The view registers itself as its own click listener, so a later setOnClickListener
 * call replaces the toggle-and-count behaviour.
 */
package org.belsaria.pashanhu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import org.belsaria.pashanhu.R;

/**
 * Checkable icon with a count beside it (e.g. followers of a project). A click toggles the checked
 * state and counts the toggle: checking adds one, unchecking takes one away. The icon is dimmed
 * while unchecked.
 */
public class CountableView extends AppCompatCheckedTextView implements View.OnClickListener {
    private int count;
    private Drawable icon;

    public CountableView(Context context) {
        this(context, null);
    }

    public CountableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablePadding(Math.round(4 * getResources().getDisplayMetrics().density));
        setIcon(ContextCompat.getDrawable(context, R.drawable.project_menu_ic_favorite_dark));
        setCount(0);
        setOnClickListener(this);
    }

    public void setIcon(Drawable icon) {
        // mutate gives this view its own drawable state, so changing the alpha here does not dim
        // other views built from the same resource.
        this.icon = icon == null ? null : icon.mutate();
        setCompoundDrawablesWithIntrinsicBounds(this.icon, null, null, null);
        updateIcon();
    }

    public void setCount(int count) {
        this.count = count;
        setText(String.valueOf(count));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateIcon();
    }

    @Override
    public void onClick(View v) {
        setChecked(!isChecked());
        // isChecked is read after the toggle. Unchecked at 5 becomes checked at 6, and a second
        // click gives unchecked at 5 again; the count has no lower or upper bound.
        setCount(isChecked() ? count + 1 : count - 1);
    }

    private void updateIcon() {
        if (icon != null) {
            // Fully opaque when checked, 128 of 255 (about half) when not.
            icon.setAlpha(isChecked() ? 255 : 128);
        }
    }
}
