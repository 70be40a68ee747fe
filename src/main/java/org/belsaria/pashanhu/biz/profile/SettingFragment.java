/*
 * Builds the profile settings screen: labelled rows for avatar, name, brief, school, region,
 * subject, QR code and security, plus a logout button. The profile is read from local storage or,
 * if none is stored, fetched from the repository, and refresh() copies it into the rows. Edits
 * travel as EditEvent posts on JMFBus. This fragment registers for them in initView and
 * unregisters in onDestroy, merges each event's non-null fields into its held profile, redraws,
 * and sends the partial profile to the server. A new avatar is uploaded first, and its returned
 * URL is then posted as one of these events.
 */
package org.belsaria.pashanhu.biz.profile;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.wq.photo.widget.PickConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.APIResult;
import org.belsaria.pashanhu.api.ExceptionAction;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.MainRepository;
import org.belsaria.pashanhu.biz.HomeActivity;
import org.belsaria.pashanhu.common.utils.JMFBus;
import org.belsaria.pashanhu.common.utils.UserUtils;
import org.belsaria.pashanhu.common.view.RegionPicker;
import org.belsaria.pashanhu.common.widget.CircleImageView;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.data.UserProfile;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Every row click goes through the single onClick below, and edit screens are opened with jump(),
 * which is inherited from SettingCommonFragment.
 */
public class SettingFragment extends SettingCommonFragment implements View.OnClickListener {

    private LinearLayout mPortraitLayout;
    private LinearLayout mRealNameLayout;
    private LinearLayout mBriefLayout;
    private LinearLayout mSchoolLayout;
    private LinearLayout mRegionLayout;
    private LinearLayout mSubjectLayout;
    private LinearLayout mQRCodeLayout;
    private LinearLayout mSecurityLayout;
    private Button mLogoutBtn;
    private CircleImageView mPortraitV;
    /**
     * Stays null until the region row is first tapped, after which it holds the view inflated from
     * mRegionStub.
     */
    private RegionPicker mRegionPicker;

    private ViewStub mRegionStub;

    /**
     * The profile that refresh() shows; it stays null until the local load or the network fetch
     * succeeds, so click handlers test it before reading its fields.
     */
    private UserProfile mUserProfile;

    /**
     * Kept so that onDestroy can cancel the profile fetch if the fragment goes away before the
     * reply arrives.
     */
    private Subscription mProfileSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView() {
        mPortraitLayout = (LinearLayout) mRoot.findViewById(R.id.portrait);
        mRealNameLayout = (LinearLayout) mRoot.findViewById(R.id.real_name);
        mBriefLayout = (LinearLayout) mRoot.findViewById(R.id.brief);
        mSchoolLayout = (LinearLayout) mRoot.findViewById(R.id.school);
        mRegionLayout = (LinearLayout) mRoot.findViewById(R.id.region);
        mSubjectLayout = (LinearLayout) mRoot.findViewById(R.id.subject);
        mQRCodeLayout = (LinearLayout) mRoot.findViewById(R.id.qrcode);
        mSecurityLayout = (LinearLayout) mRoot.findViewById(R.id.security);

        // Every row layout reuses the child ids icon, title and content, so each lookup is scoped
        // to its own row rather than to mRoot.
        mPortraitV = (CircleImageView) mPortraitLayout.findViewById(R.id.avatar);
        mPortraitLayout.setOnClickListener(this);
        ((ImageView) mRealNameLayout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_setting_name);
        ((TextView) mRealNameLayout.findViewById(R.id.title)).setText(R.string.real_name);
        mRealNameLayout.setOnClickListener(this);
        ((ImageView) mBriefLayout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_setting_brief);
        ((TextView) mBriefLayout.findViewById(R.id.title)).setText(R.string.profile_brief);
        mBriefLayout.setOnClickListener(this);
        ((ImageView) mSchoolLayout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_setting_school);
        ((TextView) mSchoolLayout.findViewById(R.id.title)).setText(R.string.school);
        mSchoolLayout.setOnClickListener(this);
        ((ImageView) mRegionLayout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_setting_region);
        ((TextView) mRegionLayout.findViewById(R.id.title)).setText(R.string.region);
        mRegionLayout.setOnClickListener(this);
        ((ImageView) mSubjectLayout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_setting_subject);
        ((TextView) mSubjectLayout.findViewById(R.id.title)).setText(R.string.subject);
        mSubjectLayout.setOnClickListener(this);
        ((ImageView) mQRCodeLayout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_setting_qrcode);
        ((TextView) mQRCodeLayout.findViewById(R.id.title)).setText(R.string.my_qrcode);
        mQRCodeLayout.setOnClickListener(this);
        ((ImageView) mSecurityLayout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_setting_security);
        ((TextView) mSecurityLayout.findViewById(R.id.title)).setText(R.string.account_security);
        mSecurityLayout.setOnClickListener(this);

        mLogoutBtn = (Button) mRoot.findViewById(R.id.logout);
        mLogoutBtn.setOnClickListener(this);

        mRegionStub = (ViewStub) mRoot.findViewById(R.id.region_stub);

        // Registration must come before any edits can arrive, because EditEvent posts from the
        // edit screens reach answerAvailable only while this fragment is registered.
        JMFBus.get().register(this);

        // A locally stored profile is shown at once, and the server is asked only when none is
        // stored.
        mUserProfile = UserUtils.load();
        if (mUserProfile != null) {
            refresh();
        } else {
            // If no username is stored, the default empty string is passed to profile() unchanged.
            String userName = Hawk.get("username", "");
            // onMain is applied so the result arrives where views can be touched, and the RxJava 2
            // stream is converted to RxJava 1 with buffered backpressure so that it yields an rx
            // Subscription.
            mProfileSubscription = RxJavaInterop.toV1Observable(MainRepository.onMain(MainRepository.getInstance().profile(userName)), BackpressureStrategy.BUFFER)
                    .subscribe(new Action1<UserProfile>() {
                        @Override
                        public void call(UserProfile user) {
                            mUserProfile = user;
                            refresh();
                        }
                    }, new ExceptionAction(getContext()));
        }

    }

    @Override
    protected void initTopBar() {
        // The toolbar belongs to the hosting activity, which must be a SettingCommonActivity for
        // the casts below to succeed.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getActivity().getString(R.string.setting));
        ((SettingCommonActivity) getActivity()).setSupportActionBar(toolbar);
        ((SettingCommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigating up closes the whole host activity instead of popping a back stack.
                getActivity().finish();
            }
        });
    }

    /**
     * Requires mUserProfile to be non-null, which every caller sets or checks first. Each text row
     * shows a fill-in prompt when its field is null or empty. A brief longer than seven characters
     * is cut to its first seven plus an ellipsis, so "abcdefghij" shows as "abcdefg...". The
     * region row is joined as province,city,area and is used only when province is non-empty.
     */
    private void refresh() {
        // The avatar path is appended to the configured domain with its scheme, and a gray colour
        // is shown both while loading and on failure.
        Picasso.with(getContext())
                .load(AppConfig.getDomainWithScheme() + mUserProfile.avatar)
                .placeholder(R.color.gray_03)
                .error(R.color.gray_03)
                .into(mPortraitV);
        ((TextView) mRealNameLayout.findViewById(R.id.content))
                .setText(mUserProfile.realName == null || mUserProfile.realName.length() == 0
                        ? getActivity().getString(R.string.fill_real_name) : mUserProfile.realName);
        ((TextView) mBriefLayout.findViewById(R.id.content))
                .setText(mUserProfile.brief == null || mUserProfile.brief.length() == 0
                        ? getActivity().getString(R.string.fill_brief) : mUserProfile.brief.length() > 7 ? mUserProfile.brief.substring(0, 7) + "..." : mUserProfile.brief);
        ((TextView) mSchoolLayout.findViewById(R.id.content))
                .setText(mUserProfile.organization == null || mUserProfile.organization.length() == 0
                        ? getActivity().getString(R.string.fill_school) : mUserProfile.organization);
        ((TextView) mRegionLayout.findViewById(R.id.content))
                .setText(mUserProfile.province == null || mUserProfile.province.length() == 0
                        ? getActivity().getString(R.string.fill_region) : mUserProfile.province + "," + mUserProfile.city + "," + mUserProfile.area);
        ((TextView) mSubjectLayout.findViewById(R.id.content))
                .setText(mUserProfile.subject == null || mUserProfile.subject.length() == 0
                        ? getActivity().getString(R.string.fill_subject) : mUserProfile.subject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The region picker and the profile fetch may each never have been created, so each is
        // cancelled only if it exists.
        if (mRegionPicker != null) {
            mRegionPicker.unsubscribe();
        }
        if (mProfileSubscription != null) {
            mProfileSubscription.unsubscribe();
        }
        // Unregistering stops bus events from reaching a destroyed fragment whose views and
        // activity are gone.
        JMFBus.get().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait: {
                // Configures single-pick mode with a camera option and at most one photo; the
                // callback handles the choice.
                PickConfig config = new PickConfig.Builder(getActivity())
                        .maxPickSize(1)
                        .isneedcamera(true)
                        .spanCount(3)
                        .pickMode(PickConfig.MODE_SINGLE_PICK)
                        .responseCallback(new PickConfig.IPhotoPickedCallback() {
                            @Override
                            public void onPhotoPicked(ArrayList<String> photos) {
                                // Only the first path is used, which matches maxPickSize(1).
                                String imgPath = photos.get(0);
                                // The local file is shown at once so the new avatar appears before
                                // the upload finishes; the "file:" prefix turns the path into a
                                // URI that Picasso can load.
                                Picasso.with(getContext())
                                        .load("file:" + imgPath)
                                        .placeholder(R.color.gray_03)
                                        .error(R.color.gray_03)
                                        .into(mPortraitV);
                                setPortrait(imgPath);
                            }
                        }).build();
                break;
            }
            case R.id.real_name: {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", getString(R.string.real_name));
                map.put("hint", getString(R.string.real_name_hint));
                // A null profile or field becomes an empty string, so the edit screen always gets
                // a content entry; the title and hint label the shared ProfileEditFragment.
                map.put("content", mUserProfile == null || mUserProfile.realName == null ? "" : mUserProfile.realName);
                jump(ProfileEditFragment.class, map);
                break;
            }
            case R.id.brief: {
                jump(ProfileBriefFragment.class);
                break;
            }
            case R.id.school: {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", getString(R.string.school));
                map.put("hint", getString(R.string.school_hint));
                map.put("content", mUserProfile == null || mUserProfile.organization == null ? "" : mUserProfile.organization);
                jump(ProfileEditFragment.class, map);
                break;
            }
            case R.id.region: {
                // A ViewStub can inflate only once, so the first tap inflates the picker and later
                // taps show the same instance again.
                if (mRegionPicker == null) {
                    mRegionPicker = (RegionPicker) mRegionStub.inflate();
                } else {
                    mRegionPicker.show();
                }
                break;
            }
            case R.id.subject: {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", getString(R.string.subject));
                map.put("hint", getString(R.string.subject_hint));
                map.put("content", mUserProfile == null || mUserProfile.subject == null ? "" : mUserProfile.subject);
                jump(ProfileEditFragment.class, map);
                break;
            }
            case R.id.qrcode: {
                jump(QRCodeFragment.class);
                break;
            }
            case R.id.security: {
                jump(AccountSecurityFragment.class);
                break;
            }
            case R.id.logout: {
                // Logout runs in this order: show a notice, clear the session through JMFApi, ask
                // the home screen over the bus to switch to tab 0, then close this screen.
                Toast.makeText(getContext(), "您已退出登录", Toast.LENGTH_SHORT).show();
                JMFApi.logout();
                JMFBus.get().post(new HomeActivity.TabEvent(0));
                getActivity().finish();
                break;
            }
        }
    }

    private void setPortrait(final String filePath) {
        // The upload response is mapped to an APIResult, and the subscription is not kept.
        RxJavaInterop.toV1Observable(JMFApi.uploadFile(filePath).map(APIResult::from), BackpressureStrategy.BUFFER)
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {
                        Toast.makeText(getActivity(), "上传个人头像成功！", Toast.LENGTH_LONG).show();
                        // On success, the returned url becomes the only field set on a fresh
                        // profile. That profile then flows through answerAvailable like any other
                        // edit, which updates both the view and the server record.
                        String url = apiResult.getData().getString("url");
                        UserProfile userProfile = new UserProfile();
                        userProfile.avatar = url;
                        JMFBus.get().post(new EditEvent(userProfile));
                    }
                }, new ExceptionAction(getActivity()) {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(SettingFragment.this.getActivity(), "上传个人头像失败！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Carries a partial profile in which fields left null mean "unchanged"; this is how
     * answerAvailable tells edited values from untouched ones.
     */
    public static final class EditEvent {
        public UserProfile userProfile;

        public EditEvent(UserProfile userProfile) {
            this.userProfile = userProfile;
        }
    }

    /**
     * Otto calls this for each posted EditEvent while the fragment is registered.
     */
    @Subscribe
    public void answerAvailable(final EditEvent event) {
        // Copy every non-null field of the edited profile onto the current one
        UserProfile userProfile = event.userProfile;
        if (mUserProfile != null) {
            // Only fields declared directly in the event profile's class are visited, so inherited
            // fields are skipped. A primitive field's boxed value is never null, so such a field
            // would always be copied.
            for (Field field : userProfile.getClass().getDeclaredFields()) {
                Object newValue = null;
                // setAccessible allows private fields to be read and written; if access fails, the
                // error is printed and that field is left as it was.
                field.setAccessible(true);
                try {
                    newValue = field.get(userProfile);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (newValue != null) {
                    try {
                        field.set(mUserProfile, newValue);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The redraw happens only when a held profile exists; if none is loaded yet, the
            // change is still sent to the server below.
            refresh();
        }
        // The server receives the partial profile from the event, not the merged one; after an
        // avatar upload, for example, only avatar is non-null.
        RxJavaInterop.toV1Observable(JMFApi.editProfile(event.userProfile).map(APIResult::from), BackpressureStrategy.BUFFER)
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {
                        Toast.makeText(getActivity(), "修改个人信息成功！", Toast.LENGTH_LONG).show();
                    }
                }, new ExceptionAction(getActivity()) {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(SettingFragment.this.getActivity(), "修改个人信息失败！", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
