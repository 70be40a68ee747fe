/*
 * Shows the About page, a native page whose layout holds the app version and a logo. Long-pressing
 * the logo opens the debug screen. The title is set again each time the page resumes.
 */
package org.belsaria.pashanhu.biz.profile;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.debug.DebugFragment;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;

public class AboutUsFragment extends NativePage {
    @BindView(R.id.version)
    TextView mVersionV;

    /**
     * Stores the url and standalone flag through NativePage.setArguments on a new instance.
     */
    public static AboutUsFragment newInstance(String url, boolean standalone) {
        AboutUsFragment fragment = new AboutUsFragment();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field is looked up directly here, so the version label is set from this view lookup
        // rather than depending on a separate binding step.
        mVersionV = (TextView) findViewById(R.id.version);
        mVersionV.setText("版本: " + Globals.getVersionName());

        findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Nav.from(getActivity()).toFragment(DebugFragment.class);
                // Returning false tells the view that the long press was not consumed.
                return false;
            }
        });
    }

    @Override
    protected @LayoutRes int getContentLayout() {
        return R.layout.fragment_about_us;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title is applied each time the page returns to the foreground.
        updateTitle("关于我们");
    }
}
