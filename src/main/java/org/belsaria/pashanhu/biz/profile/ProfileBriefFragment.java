/*
 * Edits the user's introduction text. The screen is filled from the hosting activity's intent
 * extras "placeholder" and "value", shows a running character count against 140, and puts a Save
 * item on the toolbar. Save sends the text as the "introduction" field of an edit-profile request
 * and closes the activity on success. Each request's Disposable is kept in a CompositeDisposable
 * that onDestroy disposes.
 */
package org.belsaria.pashanhu.biz.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class ProfileBriefFragment extends NativePage {
    public static ProfileBriefFragment newInstance(String url, boolean standalone) {
        ProfileBriefFragment fragment = new ProfileBriefFragment();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @BindView(R.id.content_edittext)
    EditText mEditV;
    @BindView(R.id.text_length)
    TextView mLengthV;
    /**
     * Same id is used when adding the Save item and when matching selections in
     * onToolbarMenuSelected.
     */
    private static final int MENU_SAVE = 1;

    private String title;
    private UserProfile mProfile;
    /**
     * Holds the subscriptions made by submit; after dispose in onDestroy, anything added to it is
     * disposed at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_profile_brief;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, root);
        // Enables options-menu callbacks for this fragment.
        setHasOptionsMenu(true);
        initView();
        return root;
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // Save is always shown as an action button on the toolbar rather than in the overflow
        // menu.
        toolbar.getMenu().add(0, MENU_SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onToolbarMenuSelected(MenuItem item) {
        // Returning true marks Save as handled; any other item falls through to NativePage's
        // handling.
        if (item.getItemId() == MENU_SAVE) {
            submit();
        } else {
            return super.onToolbarMenuSelected(item);
        }
        return true;
    }

    private void initView() {
        // Looks up the login service through ServiceHub and stores the current user's profile in
        // mProfile.
        LoginComponentService loginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        mProfile = loginService.getCurrentUser().getProfile();
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        String hint = intent.getStringExtra("placeholder");
        String content = intent.getStringExtra("value");

        mEditV.setHint(hint);
        // Only a non-empty value is prefilled, with the cursor at its end and the counter set from
        // its length; for example, 12 characters show "12/140". With no value, the counter keeps
        // its layout text until the first edit.
        if (!TextUtils.isEmpty(content)) {
            mEditV.setText(content);
            mEditV.setSelection(content.length());
            mLengthV.setText(content.length() + "/140");
        }
        mEditV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every change from the full text length, so 150 characters
                // display as "150/140".
                mLengthV.setText(s.toString().length() + "/140");
            }
        });
    }

    private void submit() {
        String content = mEditV.getText().toString();
        // The text is a real string, so the length test rejects an empty field with a toast and
        // sends no request.
        if (content == null || content.length() == 0) {
            Toast.makeText(getActivity(), "请填写内容～～", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject body = new JSONObject();
        body.put("introduction", content);

        // Success finishes the hosting activity; errors go to a default ExceptionAction.
        Disposable disposable = JMFApi.editProfile(body).subscribe(new Consumer<APIResult>() {
            @Override
            public void accept(@NonNull APIResult result) throws Exception {
                getActivity().finish();
            }
        }, new ExceptionAction());
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops pending requests, so their success callback no
        // longer calls getActivity().finish() after teardown.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title is reapplied on every resume.
        updateTitle("个人简介");
    }
}
