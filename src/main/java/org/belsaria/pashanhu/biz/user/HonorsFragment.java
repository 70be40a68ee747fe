/*
 * Shows a user's honors as a horizontally paged row of certificate cards, with a numbered badge
 * indicator, the selected honor's name and description, and a share action. The username comes
 * from the page URL or the logged-in user and is passed to HonorsPresenter, which reports back
 * through the HonorsView methods. showHonors installs the adapter, links the indicator, shows the
 * first honor and adds the share menu item. After that, each page change updates the indicator and
 * the text.
 */
package org.belsaria.pashanhu.biz.user;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.model.Honor;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.utils.StatusBarHelper;
import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.share.JMFShareSDK;
import org.belsaria.pashanhu.uikit.RecyclerPager;
import org.belsaria.pashanhu.uikit.RecyclerPagerIndicator;

public class HonorsFragment extends NativePage implements HonorsView {

    private TextView titleTv;
    private TextView descriptionTv;
    private RecyclerPager cardPager;
    private RecyclerPagerIndicator pagerIndicator;

    private HonorsPresenter presenter;
    private final CompositeDisposable shareDisposables = new CompositeDisposable();

    /**
     * Static, so computed once per process and shared by every instance. A 360dp screen gives
     * 312dp cards; with the 24dp left offset the decoration gives the first card, 24dp stays free
     * on its right.
     */
    private static int cardWidth = 0;
    private static int cardSpacing = 0;

    @Override
    protected int getContentLayout() {
        return R.layout.user_fragment_honors_gallery;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle("我的荣誉称号与证书");
        titleTv = view.findViewById(R.id.user_honor_tv_title);
        descriptionTv = view.findViewById(R.id.user_honor_tv_description);
        cardPager = view.findViewById(R.id.user_honor_rv_card_slider);
        pagerIndicator = view.findViewById(R.id.user_honor_pager_indicator);

        if (cardWidth == 0) {
            cardWidth = ViewUtil.getScreenWidth(getContext()) - ViewUtil.dp2px(48F);
            cardSpacing = ViewUtil.dp2px(12F);
        }
        cardPager.addItemDecoration(new HonorAdapter.HonorCardDividerItemDecoration(cardSpacing));
        presenter = new HonorsPresenter(this, getUserName());
        // Keeps indicator and text in step with the visible card; the cast assumes the adapter set
        // in showHonors is already in place.
        cardPager.addOnItemChangeListener(position -> {
            pagerIndicator.onPageSelected(position);
            final Honor item = ((HonorAdapter) cardPager.getAdapter()).getItem(position);
            showHonorSelected(item);
        });

        // 自定义工具栏
        getToolbar().setNavigationIcon(R.drawable.ic_nav_back_light);
        getToolbar().setTitleTextColor(Color.WHITE);
        getToolbar().setBackgroundColor(Color.TRANSPARENT);
        getToolbarPlaceholder().setVisibility(View.GONE);
        findViewById(R.id.status_bar).setVisibility(View.INVISIBLE);
        // Lets the page draw under the status bar; the hidden status bar view, transparent toolbar
        // and removed toolbar placeholder make the background reach the top of the screen.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        StatusBarHelper.setLightStatusBar(getActivity(), false);
    }

    @Override
    public void showHonorSelected(Honor selected) {
        titleTv.setText(selected.name);
        descriptionTv.setText(selected.description);
    }

    @Override
    public void showHonors(List<Honor> honors) {
        HonorAdapter adapter = new HonorAdapter(honors, cardWidth);
        cardPager.setAdapter(adapter);
        pagerIndicator.attachToRecyclerView(cardPager);
        findViewById(R.id.user_honor_iv_card_background).setVisibility(View.VISIBLE);
        // The list must be non-empty, or get(0) throws.
        showHonorSelected(honors.get(0));

        final MenuItem menuItem = getToolbar().getMenu().add(0, 0, 0, "分享证书");
        menuItem.setIcon(R.drawable.ic_menu_action_share_light);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(item -> {
            // Shares whichever card is currently showing when the menu item is tapped.
            int position = cardPager.getCurrentPosition();
            Honor honor = ((HonorAdapter) cardPager.getAdapter()).getItem(position);
            // The share image is built on the IO scheduler and shared on the main thread; any
            // failure shows a toast through showMsg. The subscription is kept so onDestroyView can
            // cancel it.
            shareDisposables.add(presenter.createSharedImage(getContext(), honor)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            bitmap -> JMFShareSDK.shareImage(getActivity(), bitmap, "我获得了示例慈善组织的\"" + honor.name + "\"称号"),
                            throwable -> showMsg(0, "分享图片无法生成")
                    ));
            return true;
        });
    }

    @Override
    public void showMsg(int code, String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // clear cancels pending share work but keeps the composite usable if the view is created
        // again.
        shareDisposables.clear();
        super.onDestroyView();
    }

    /**
     * A username query parameter in the page URL wins; otherwise the logged-in user's name is
     * used, and null is returned when nobody is logged in.
     */
    public String getUserName() {
        final Uri uri = Uri.parse(getURL());
        final String username;
        if (uri.getQueryParameterNames().contains("username")) {
            username = uri.getQueryParameter("username");
        } else {
            LoginComponentService loginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
            username = loginService.isLogin() ? loginService.getCurrentUser().getUserName() : null;
        }
        return username;
    }
}
