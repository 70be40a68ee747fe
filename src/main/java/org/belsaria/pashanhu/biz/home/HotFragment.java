/*
 * Hosts the home tab as a hybrid web page and restyles the shared app bar into a logo bar with a
 * search action. It paints a gradient behind a transparent status bar. It also sizes a toolbar
 * placeholder so that the web content starts below both bars. newInstance loads the home route, or
 * any given URL. All view setup runs in onViewCreated after super has built the app bar,
 * status_bar and placeholder views. onHiddenChanged then switches the status bar light flag as the
 * tab is hidden or shown.
 */
package org.belsaria.pashanhu.biz.home;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.utils.StatusBarHelper;
import org.belsaria.pashanhu.common.utils.ViewUtil;

public class HotFragment extends HybridPage {

    public static HotFragment newInstance() {
        HotFragment fragment = new HotFragment();
        // Default home route; false marks the page as not standalone.
        fragment.setArguments("/app/index.html#/home", false);
        return fragment;
    }

    public static HotFragment newInstance(String url, boolean standalone) {
        HotFragment fragment = new HotFragment();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Blank title and no navigation icon leave only the logo and the search action; setTitle
        // below is empty, so titles passed to it never replace this blank title.
        getAppBar().getToolbar().setTitle("");
        getAppBar().getToolbar().setNavigationIcon(null);
        // 8dp inset on the left and none on the right, so the logo sits close to the edge.
        getAppBar().getToolbar().setContentInsetsAbsolute(ViewUtil.dp2px(8), 0);
        getAppBar().getToolbar().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_gradient_toolbar_bg));

        // The status_bar view gets the same gradient as the toolbar, so the two read as one band.
        final View statusBar = view.findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_gradient_toolbar_bg));

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A fixed 36dp height with wrapped width; CENTER_INSIDE shrinks the logo to fit without
        // cropping it.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewUtil.dp2px(36));

        getAppBar().getToolbar().addView(imageView, lp);
        imageView.setImageResource(R.drawable.img_titlebar_logo);

        // setStatusBarColor exists only from API 21, so older devices keep their normal status bar
        // and the placeholder keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 创建全局变化的监听。
            Window window = getActivity().getWindow();
            // This flag is needed for the window to honour setStatusBarColor; a transparent colour
            // lets the gradient status_bar view show through.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // Measured heights are only known after a layout pass. For example, a 24dp status bar
            // plus a 56dp toolbar makes the placeholder 80dp tall.
            statusBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    ViewGroup.LayoutParams layoutParams = getToolbarPlaceholder().getLayoutParams();
                    layoutParams.height = statusBar.getMeasuredHeight() + getAppBar().getToolbar().getMeasuredHeight();
                    getToolbarPlaceholder().setLayoutParams(layoutParams);

                    // 接着，要移除Listener。如果不移除的，会一直不停的调用，消耗资源
                    statusBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        }

        // Starts with the light flag cleared for the visible tab; onHiddenChanged keeps it in step
        // later.
        StatusBarHelper.setLightStatusBar(getActivity(), false);
        final Window window = getActivity().getWindow();
        // OR-ing keeps existing flags. LAYOUT_FULLSCREEN lets content draw under the status bar,
        // and LAYOUT_STABLE keeps the insets steady.
        window.getDecorView().setSystemUiVisibility(
                window.getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Menu.NONE is used for group, id and order, since the item is found through its own
        // listener and not by id.
        MenuItem item = getAppBar().getToolbar().getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, "搜索");
        item.setIcon(R.drawable.ic_action_search_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Opens the project search page with a fade in/out transition; returning true marks the
        // click as handled.
        item.setOnMenuItemClickListener(menuItem -> {
            Nav.from(getActivity()).transition(R.anim.abc_fade_in, R.anim.abc_fade_out).to("/app/projectSearch.html");
            return true;
        });
    }


    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes hidden as the light flag: it is set while another tab covers this one, and
        // cleared again when this tab shows.
        StatusBarHelper.setLightStatusBar(getActivity(), hidden);
    }
}
