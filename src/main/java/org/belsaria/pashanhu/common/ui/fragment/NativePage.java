/*
 * Base fragment that wraps a subclass's content layout in a shared container with a toolbar.
 * onCreateView inflates the container, adds the layout from getContentLayout when it is non-zero,
 * and then configures the toolbar through setupToolbar and showToolbar. Subclasses change its
 * behaviour by overriding getContentLayout, getToolbarMenu, shouldShowToolbar and
 * onToolbarMenuSelected. The view fields are set only once onCreateView has run.
 */
package org.belsaria.pashanhu.common.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.belsaria.pashanhu.common.R;

public class NativePage extends BaseFragment {


    private LinearLayout mMainContainer;
    private View mRootView;
    private Toolbar mToolbar;
    private View mToolbarPlaceholder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView = inflater
                .inflate(R.layout.fragment_native_container, container, false);
        mMainContainer = (LinearLayout) mRootView.findViewById(R.id.main_container);
        // A value of 0, the default, means no content layout and leaves main_container empty.
        if (getContentLayout() != 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mMainContainer
                    .addView(inflater.inflate(getContentLayout(), null, false),
                            layoutParams);
        }

        mToolbar = (Toolbar) mRootView.findViewById(R.id.toolbar);
        mToolbarPlaceholder = mRootView.findViewById(R.id.toolbar_placeholder);
        // The toolbar and placeholder must be looked up before these calls, because both calls use
        // them.
        setupToolbar(mToolbar);
        showToolbar(shouldShowToolbar());


        return mRootView;

    }

    /**
     * Searches inside this fragment's root view, so it works only after onCreateView has set
     * mRootView.
     */
    protected View findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    @LayoutRes
    protected int getContentLayout() {
        return 0;
    }

    /**
     * The back icon finishes the host activity if the fragment is attached. A menu is inflated
     * only when getToolbarMenu returns a non-zero resource, and item clicks go to
     * onToolbarMenuSelected.
     */
    public void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        if(getToolbarMenu() != 0) {
            toolbar.inflateMenu(getToolbarMenu());
        }
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return NativePage.this.onToolbarMenuSelected(item);
                    }
                });
    }

    public boolean shouldShowToolbar() {
        return true;
    }

    /**
     * Shows or hides the toolbar and its placeholder together.
     */
    public void showToolbar(boolean should) {
        mToolbar.setVisibility(should ? View.VISIBLE : View.GONE);
        mToolbarPlaceholder.setVisibility(should ? View.VISIBLE : View.GONE);
    }

    public int getToolbarMenu() {
        return 0;
    }

    public View getToolbarPlaceholder() {
        return mToolbarPlaceholder;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * By default every menu click is reported as handled.
     */
    public boolean onToolbarMenuSelected(MenuItem item) {
        return true;
    }

    public void updateTitle(String title) {
        mToolbar.setTitle(title);
    }

}
