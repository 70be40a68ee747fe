/*
 * Restyles the hybrid page's toolbar for the project list. The title and navigation icon are
 * removed, a logo is added, and the toolbar shares a gradient with a status_bar view. On API 21
 * and up the status bar turns transparent so that view fills its strip, and the toolbar
 * placeholder is resized once to cover both bars. The search item opens ProjectSearchActivity, and
 * the status bar style follows the fragment's hidden state.
 */
package org.belsaria.pashanhu.biz.project.list;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.belsaria.pashanhu.biz.project.R;
import org.belsaria.pashanhu.biz.project.search.ProjectSearchActivity;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.utils.StatusBarHelper;
import org.belsaria.pashanhu.common.utils.ViewUtil;

public class ProjectListFragment extends HybridPage {
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // 自定义 AppBar 实现
    getAppBar().getToolbar()
      .setNavigationIcon(null);

    getAppBar().getToolbar().setTitle("");
    getAppBar().getToolbar()
      .setNavigationIcon(null);
    // A start inset of ViewUtil.dp2px(8) and an end inset of 0 set where the logo begins,
    // replacing the toolbar's default content insets.
    getAppBar().getToolbar()
      .setContentInsetsAbsolute(ViewUtil.dp2px(8), 0);
    getAppBar().getToolbar()
      .setBackground(
        ContextCompat.getDrawable(getContext(), R.drawable.gradient_toolbar_bg)
      );

    final View statusBar = view.findViewById(org.belsaria.pashanhu.biz.project.R.id.status_bar);
    statusBar.setVisibility(View.VISIBLE);
    statusBar.setBackground(
      ContextCompat.getDrawable(getContext(), R.drawable.gradient_toolbar_bg));

    ImageView imageView = new ImageView(getContext());
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewUtil.dp2px(36)
    );

    getAppBar().getToolbar()
      .addView(imageView, lp);
    imageView.setImageResource(R.drawable.img_titlebar_logo);

    // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS only exist from API 21, so older
    // devices skip both the transparent bar and the placeholder resize.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final Window window = getActivity().getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);

      // Heights are only known after layout, so the placeholder is sized then; a 63px status bar
      // and a 147px toolbar give 210px, and the listener removes itself so later size changes are
      // not tracked.
      statusBar.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            ViewGroup.LayoutParams layoutParams = getToolbarPlaceholder().getLayoutParams();

            layoutParams.height = statusBar.getMeasuredHeight() + getAppBar().getToolbar()
              .getMeasuredHeight();
            getToolbarPlaceholder().setLayoutParams(layoutParams);

            statusBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
    }

    StatusBarHelper.setLightStatusBar(getActivity(), false);

    // The flags are OR'd onto the current ones so other system UI settings stay; LAYOUT_FULLSCREEN
    // puts content under the status bar and LAYOUT_STABLE keeps insets steady as bars show and
    // hide.
    Window window = getActivity().getWindow();
    window.getDecorView()
      .setSystemUiVisibility(
        window.getDecorView().getSystemUiVisibility()
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    getAppBar().getToolbar().setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        return false;
      }
    });

  }

  @Override
  public void setTitle(String title) {
    // 本页面重载 setTitle ，不设置默认 Title
  }

  @Override public int getToolbarMenu() {
    return R.menu.project_list;
  }

  /**
   * Opens search with the same fade pair that ProjectSearchActivity uses when it finishes; other
   * items go to the base page.
   */
  @Override public boolean onToolbarMenuSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_search) {
      Intent intent = new Intent(getActivity(), ProjectSearchActivity.class);
      getActivity().startActivity(intent);
      getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
      return true;
    }

    return super.onToolbarMenuSelected(item);
  }

  /**
   * Passes the hidden flag straight through, so showing the fragment again repeats the false value
   * set in onViewCreated.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);

    StatusBarHelper.setLightStatusBar(getActivity(), hidden);
  }
}
