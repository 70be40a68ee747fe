package org.belsaria.pashanhu.common.hybrid;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.belsaria.pashanhu.common.R;

/**
 * Title bar of {@link HybridPage}: a vertical bar holding the status bar view
 * ({@code R.id.status_bar}) above the {@link Toolbar} ({@code R.id.toolbar}), both declared in
 * the layout.
 */
public class AppBar extends LinearLayout {

    private View statusBar;
    private Toolbar toolbar;

    public AppBar(Context context) {
        this(context, null);
    }

    public AppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusBar = findViewById(R.id.status_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getStatusBar() {
        return statusBar;
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }
}
