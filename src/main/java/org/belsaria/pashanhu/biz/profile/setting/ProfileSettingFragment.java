/*
 * Displays the signed-in user's profile (avatar, nickname, intro, school and region) and lets the
 * user change the avatar and region. ProfileSettingPresenter loads the profile and passes it to
 * show(). It is asked to reload when the view is created, on every resume and whenever the region
 * picker hides. Picking an avatar previews the local image at once and hands its path to the
 * presenter for upload. showAvatar, showLoading and hideLoading are the presenter's way back to
 * this page. The presenter, the lazily inflated region picker and the reused loading dialog are
 * the state shared across these calls.
 */
package org.belsaria.pashanhu.biz.profile.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.wq.photo.widget.PickConfig;

import java.util.ArrayList;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.utils.JMFImageCompat;
import org.belsaria.pashanhu.common.view.RegionPicker;
import org.belsaria.pashanhu.uikit.CircleImageView;
import org.belsaria.pashanhu.uikit.cellview.CellItem;

public class ProfileSettingFragment extends NativePage implements ProfileSettingView {

    @BindView(R.id.portrait)
    LinearLayout mPortraitLayout;

    @BindView(R.id.avatar)
    CircleImageView mPortraitV;

    @BindView(R.id.ci_profile_nick_name)
    CellItem mNickCV;

    @BindView(R.id.ci_profile_intro)
    CellItem mIntroCV;

    @BindView(R.id.ci_profile_school)
    CellItem mSchoolCV;

    @BindView(R.id.ci_profile_region)
    CellItem mRegionCV;

    @BindView(R.id.region_stub)
    ViewStub mRegionStub;

    private ProfileSettingPresenter mPresenter;

    /**
     * Null until the first tap on the region cell inflates the stub. onDestroy unsubscribes it
     * only if it was inflated.
     */
    private RegionPicker mRegionPicker;

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private ProgressDialog mLoadingDialog;

    public ProfileSettingFragment() {
        super();
    }

    public static ProfileSettingFragment newInstance(String url, boolean controller) {
        ProfileSettingFragment fragment = new ProfileSettingFragment();
        fragment.setArguments(url, controller);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_profile_setting;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // Binding needs the root that super just inflated. The presenter is attached and refreshed
        // here as well as in onResume, so the profile is requested twice when the page first
        // appears.
        ButterKnife.bind(this, root);
        mPresenter = new ProfileSettingPresenter();
        mPresenter.attachView(this);
        mPresenter.refreshProfile();
        return root;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle("个人信息");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
        // The picker is only unsubscribed when it exists.
        if (mRegionPicker != null) {
            mRegionPicker.unsubscribe();
        }
    }

    @OnClick(R.id.portrait)
    public void changeAvatar() {
        new PickConfig.Builder(getActivity())
                .maxPickSize(1)
                .isneedcamera(true)
                .spanCount(3)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .responseCallback(new PickConfig.IPhotoPickedCallback() {
                    @Override
                    public void onPhotoPicked(final ArrayList<String> photos) {
                        // Only the first path is used, matching maxPickSize(1).
                        String imgPath = photos.get(0);
                        // The "file:" prefix lets Glide load the local path as a uri. The gray
                        // color shows while loading and on error.
                        Glide.with(getContext())
                                .load("file:" + imgPath)
                                .placeholder(R.color.gray_03)
                                .error(R.color.gray_03)
                                .into(mPortraitV);
                        // The presenter receives the raw path, without the "file:" prefix used for
                        // the preview.
                        mPresenter.uploadAvatar(imgPath);
                    }
                }).build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so edits made on another page show when the user returns.
        mPresenter.refreshProfile();
    }

    @Override
    public void show(final UserProfile profile) {
        // The avatar address is first normalised by getCompatibleImageUrl and then mapped to its
        // thumbnail form before loading.
        Glide.with(getContext())
                .load(JMFImageCompat.getThumbnailAvatar(JMFImageCompat.getCompatibleImageUrl(profile.getAvatar())))
                .asBitmap()
                .placeholder(R.color.gray_03)
                .error(R.color.gray_03)
                .into(mPortraitV);
        mNickCV.setValueText(profile.getNick());
        mIntroCV.setValueText(profile.getBrief());
        mSchoolCV.setValueText(profile.getOrganization());
        // The region is shown only when province, city and area are all non-empty, joined as
        // "A,B,C". Otherwise the cell keeps whatever text it already had.
        if (!TextUtils.isEmpty(profile.getProvince())
                && !TextUtils.isEmpty(profile.getCity())
                && !TextUtils.isEmpty(profile.getArea())) {
            mRegionCV.setValueText(profile.getProvince() + "," + profile.getCity() + "," + profile.getArea());
        }
        // The listener is replaced on every show call, so repeated refreshes do not stack
        // handlers.
        mRegionCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // the picker is inflated lazily from its stub on first use
                if (mRegionPicker == null) {
                    // A ViewStub can be inflated only once, so the first tap inflates it and later
                    // taps call show() on the kept picker.
                    mRegionPicker = (RegionPicker) mRegionStub.inflate();
                } else {
                    mRegionPicker.show();
                }
                // Reloading the profile after the picker hides updates the region cell with the
                // newly chosen region.
                mRegionPicker.setOnHideListener(new RegionPicker.OnHideListener() {
                    @Override
                    public void onHide() {
                        mPresenter.refreshProfile();
                    }
                });
            }
        });
    }

    @Override
    public void showAvatar(final String avatar) {
        // Unlike show(), the given address is loaded as it is, with no thumbnail mapping.
        Glide.with(getContext())
                .load(avatar)
                .asBitmap()
                .placeholder(R.color.gray_03)
                .error(R.color.gray_03)
                .into(mPortraitV);
    }

    @Override
    public void edit(final String key, final String title, final String originalText, final String hint) {
        Toast.makeText(getActivity(), "在重构，上午写完", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading(final String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getContext());
        }
        // The message is set on every call, so one dialog can show different texts for different
        // operations.
        mLoadingDialog.setMessage(message);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
