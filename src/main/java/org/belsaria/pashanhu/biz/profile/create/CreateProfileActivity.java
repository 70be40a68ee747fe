/*
 * Collects a nickname, an optional email and an optional avatar image, and submits them through
 * CreateProfilePresenter. onCreate creates and attaches the presenter, inflates and binds the
 * views, and then starts a nickname watcher that enables the submit button only while the nickname
 * is non-empty. A click on the button passes the current fields and the picked avatar path to the
 * presenter. The presenter answers through the CreateProfileView methods here, which show or hide
 * the loading dialog, toast errors and navigate. The back key is intercepted while this screen is
 * open.
 */
package org.belsaria.pashanhu.biz.profile.create;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.wq.photo.widget.PickConfig;

import im.ycz.zrouter.Nav;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.HomeActivity;
import org.belsaria.pashanhu.common.widget.ClearableEditText;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.uikit.CircleImageView;
import org.belsaria.pashanhu.uikit.StylishButton;

public class CreateProfileActivity extends AppCompatActivity implements CreateProfileView {

    @BindView(R.id.avatar)
    CircleImageView mAvatarImg;
    @BindView(R.id.nickname)
    ClearableEditText mNickEdt;
    @BindView(R.id.email)
    ClearableEditText mEmailEdt;
    @BindView(R.id.login)
    StylishButton mLoginBtn;

    private ProgressDialog mLoadingDialog;

    private CreateProfilePresenter mPresenter;

    /**
     * Holds the local path of the image picked most recently, and is null until the picker
     * returns. While it is null, the presenter submits only the nickname and email.
     */
    private String mCurrentAvatarPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is attached before the views are bound. It only reads the view inside
        // updateProfile, which runs later from a click.
        mPresenter = new CreateProfilePresenter();
        mPresenter.attachView(this);
        setContentView(R.layout.activity_brief_profile_edit);
        ButterKnife.bind(this);
        // This must come after ButterKnife.bind, because it uses mNickEdt and mLoginBtn, which are
        // null until binding.
        setupFormValidation();
    }

    private void setupFormValidation() {
        // debounce keeps only the last text after a 200 ms pause, so typing "a" and deleting it
        // within 200 ms yields just "" and disables the button. debounce emits on a background
        // scheduler, so observeOn switches back to the main thread before the button is touched.
        mNickEdt.getTextWatchObservable()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull final String text) throws Exception {
                        // Only emptiness is tested here, so a nickname of spaces still enables the
                        // button.
                        return !text.isEmpty();
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull final Boolean value) throws Exception {
                        mLoginBtn.setEnabled(value);
                    }
                });
    }

    @OnClick(R.id.login)
    public void login() {
        String nickName = mNickEdt.getText().toString();
        // The email is passed as typed and may be empty. It is not checked here.
        String email = mEmailEdt.getText().toString();
        mPresenter.updateProfile(mCurrentAvatarPath, nickName, email);
    }

    @OnClick(R.id.avatar)
    public void chooseImage() {
        // Configures the picker for a single image, with a camera option and a three-column grid.
        // The chain ends in build(), and the callback receives the picked paths.
        new PickConfig.Builder(this)
                .maxPickSize(1)
                .isneedcamera(true)
                .spanCount(3)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .responseCallback(new PickConfig.IPhotoPickedCallback() {
                    @Override
                    public void onPhotoPicked(final ArrayList<String> photos) {
                        // Only the first path is read, matching maxPickSize(1). It is stored for
                        // the next login() click and previewed at once.
                        mCurrentAvatarPath = photos.get(0);
                        Glide.with(CreateProfileActivity.this)
                                .load(mCurrentAvatarPath)
                                .into(mAvatarImg);
                    }
                }).build();
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused on later submits. Touching outside does not cancel
        // it, and its message reads "Submitting...".
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("正在提交...");
        }
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The guard makes a call before any showLoading, or a repeated call, do nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showError(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void redirect(final String url) {
        // A null url goes home and "back" does nothing. Any other url is routed with the encoded
        // username added to its query.
        if (url != null) {
            if (!"back".equals(url)) {
                LoginComponentService service = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
                // Picks the query separator by whether the url already has a query. For example,
                // "page" becomes "page?username=…" and "page?a=1" becomes "page?a=1&username=…".
                // Uri.encode escapes the name, so "a b" is sent as "a%20b".
                String separator = url.contains("?") ? "&" : "?";
                Nav.from(this).to(url + separator + "username=" + Uri.encode(service.getCurrentUser().getUserName()));
            }
        } else {
            // The presenter's success path calls redirect(null), so a completed submit lands here
            // and opens HomeActivity with these flags.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // back is blocked until the profile has been completed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "请补全个人信息", Toast.LENGTH_SHORT).show();
            // Returning false without calling super skips the default handling super would give
            // the back key. Every other key still falls through to super.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detachView clears the presenter's pending requests before it drops the view, so a late
        // response does not reach this destroyed activity.
        mPresenter.detachView();
    }
}
