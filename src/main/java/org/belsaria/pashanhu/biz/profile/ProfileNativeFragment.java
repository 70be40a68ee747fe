/*
 * Shows the signed-in user's profile header and links, or a logged-out placeholder, each time the
 * page resumes or its hidden state changes. refreshPageByLoginState asks the login service which
 * state applies. When signed in, refreshProfile first shows the profile stored on the current
 * user, then fetches a fresh one, shows it and saves it back into the stored account. The
 * annotated fields are filled when onCreateView binds the layout. Pending requests are disposed
 * when the view is destroyed, and the fragment is registered on the app bus from attach to detach.
 */
package org.belsaria.pashanhu.biz.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import im.ycz.zrouter.Nav;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.profile.view.EnterpriseCertBadge;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.utils.JMFImageCompat;
import org.belsaria.pashanhu.common.utils.StatusBarHelper;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.uikit.cellview.CellItem;

public class ProfileNativeFragment extends NativePage {

    @BindView(R.id.main_profile)
    View mainProfileV;
    @BindView(R.id.avatar)
    ImageView avatarV;
    @BindView(R.id.badge_certification)
    EnterpriseCertBadge mEnterpriseBadge;
    @BindView(R.id.enterprise_name)
    TextView mEnterpriseNameV;
    @BindView(R.id.name)
    TextView nameV;

    @BindView(R.id.ci_enterprice_cert)
    CellItem enterpriseCertV;
    @BindView(R.id.ci_profile_my_topics)
    CellItem myTopicsV;
    @BindView(R.id.ci_profile_fav_topics)
    CellItem favTopicsV;

    /**
     * Looked up once in the constructor and read on every refresh to decide between the logged-in
     * and logged-out header.
     */
    private LoginComponentService mLoginService;
    /**
     * Holds the profile request so that clearing it in onDestroyView stops a late response from
     * writing into a destroyed layout.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Factory that passes the target URL and root flag to the page base class's own setArguments
     * overload.
     */
    public static ProfileNativeFragment newInstance(String targetUrl, boolean isRoot) {
        ProfileNativeFragment fragment = new ProfileNativeFragment();
        fragment.setArguments(targetUrl, isRoot);
        return fragment;
    }

    public ProfileNativeFragment() {
        mLoginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        JMFBus.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        JMFBus.get().unregister(this);
    }

    @Override
    public void onDestroyView() {
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_profile_native;
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come after the base class inflates the content layout, because the
        // annotated views exist only from this point.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        // The placeholder is removed and the toolbar made transparent so the profile header shows
        // behind the toolbar. The status bar view is INVISIBLE rather than GONE, so it still keeps
        // its space in the layout.
        getToolbarPlaceholder().setVisibility(View.GONE);
        getToolbar().setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.status_bar).setVisibility(View.INVISIBLE);
        StatusBarHelper.setLightStatusBar(getActivity(), false);
        return view;
    }

    @OnClick(R.id.badge_certification)
    public void certificationBadgeClicked() {
        new AlertDialog.Builder(getActivity())
                .setMessage("经过芝麻信用的认证，将被确定为可信用企业")
                .setCancelable(true)
                .create()
                .show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing the navigation icon leaves no back arrow on this page.
        getToolbar().setNavigationIcon(null);
    }

    @Override
    public int getToolbarMenu() {
        return R.menu.self_user_profile;
    }

    @Override
    public boolean onToolbarMenuSelected(MenuItem item) {
        // Only the settings item is handled and consumed here; every other item goes to the base
        // class.
        if (item.getItemId() == R.id.action_settings) {
            Nav.from(getContext()).to("/static/m/app_setting.html#needLogin");
            return true;
        }
        return super.onToolbarMenuSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The light status bar flag follows the hidden state: off while this page is shown, on
        // once it is hidden. The page is refreshed in both cases.
        StatusBarHelper.setLightStatusBar(getActivity() , hidden);
        refreshPageByLoginState(mLoginService.isLogin());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPageByLoginState(mLoginService.isLogin());
    }

    private void refreshPageByLoginState(boolean isLogin) {
        // The cover mask is shown only for a signed-in user. In the logged-out branch every header
        // part is reset, because an earlier signed-in refresh may have filled it.
        findViewById(R.id.cover_mask).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (isLogin) {
            refreshProfile();
        } else {
            ((ImageView) findViewById(R.id.cover)).setImageDrawable(null);
            nameV.setText("登录/注册");
            mEnterpriseBadge.setVisibility(View.GONE);
            mEnterpriseNameV.setVisibility(View.GONE);
            // Left enabled while uncertified; setProfileView disables this cell once the profile
            // reports certification.
            enterpriseCertV.setEnabled(true);
            enterpriseCertV.setValueText("未认证");
            avatarV.setImageResource(R.drawable.ic_avatar_default);
        }
    }

    /**
     * Precondition: called only when the login service reports a login, since it reads the current
     * user without a null check.
     */
    private void refreshProfile() {
        UserProfile profile = mLoginService.getCurrentUser().getProfile();
        if (profile != null) {
            setProfileView(profile);
        }
        //获取个人资料
        mDisposables.add(JMFApi.profile(mLoginService.getCurrentUser().getUserName())
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile profile) throws Exception {
                        // On success the fresh profile is shown and copied into the stored
                        // account; errors go to ExceptionAction instead.
                        setProfileView(profile);
                        //更新个人资料
                        Account account = JMFAccountManager.getInstance().getAccount();
                        account.getUser().setProfile(profile);
                        JMFAccountManager.getInstance().updateAccount(account);
                    }
                }, new ExceptionAction(getContext())));
    }

    /**
     * Loads the avatar twice: a thumbnail for the round avatar, and the full image decoded at only
     * 6 by 6 pixels for the cover, which is blurred once stretched to the cover's size. Both fall
     * back to a default drawable or color.
     */
    private void setProfileView(UserProfile profile) {
        nameV.setText(profile.getNick());
        //载入头像
        Glide.with(getContext())
                .load(JMFImageCompat.getThumbnailAvatar(JMFImageCompat.getCompatibleImageUrl(profile.getAvatar())))
                .asBitmap()
                .placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default)
                .into(avatarV);
        //载入模糊背景
        Glide.with(getContext())
                .load(JMFImageCompat.getCompatibleImageUrl(profile.getAvatar()))
                .override(6, 6)
                .placeholder(R.color.gray_03)
                .error(R.color.gray_03)
                .into(((ImageView) findViewById(R.id.cover)));
        //芝麻勋章
        mEnterpriseBadge.setVisibility(profile.isZhimaEpCertified() ? View.VISIBLE : View.GONE);
        // The score is set even while the badge is hidden for an uncertified profile.
        mEnterpriseBadge.setScore(profile.getZhimaEpScore());
        //认证信息
        mEnterpriseNameV.setVisibility(profile.isZhimaEpCertified() ? View.VISIBLE : View.GONE);
        mEnterpriseNameV.setText(profile.getZhimaEpCertName());
        enterpriseCertV.setValueText(profile.isZhimaEpCertified() ? "已认证" : "未认证");
        enterpriseCertV.setEnabled(!profile.isZhimaEpCertified());
        // Both topic cells open relative web pages keyed by the profile's user name, with a login
        // flag in the query.
        myTopicsV.setTargetUrl("/static/wxd/index.html?needLogin=true#/user-post-list/" + profile.getUserName());
        favTopicsV.setTargetUrl("/static/wxd/index.html?needLogin=true#/user-favorite-post-list/" + profile.getUserName());
    }

    @OnClick(R.id.main_profile)
    public void profileClicked() {
        // Unlike the settings menu item, this link is built as an absolute URL from the
        // environment's domain.
        Nav.from(getActivity()).to(JMFEnvironment.getDomainWithScheme() + "/static/wxd/setting.html#needLogin");
    }
    
}
