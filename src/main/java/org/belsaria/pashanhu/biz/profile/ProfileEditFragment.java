/*
 * Generic editor for one profile field. The title, hint and starting text come from the hosting
 * activity's intent extras, and the field to change comes from the "key" query parameter of the
 * intent's data URI. The toolbar's Save item sends a one-entry JSON body, key mapped to the typed
 * text, through the edit-profile API. On success the activity finishes; on failure a toast shows
 * the error message. Request subscriptions are collected and disposed in onDestroy.
 */
package org.belsaria.pashanhu.biz.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.belsaria.pashanhu.common.ui.fragment.NativePage;

public class ProfileEditFragment extends NativePage{
    public static ProfileEditFragment newInstance(String url, boolean standalone) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @BindView(R.id.content_edittext)
    EditText mEditV;

    /**
     * Same id is used when adding the Save item and when matching selections.
     */
    private static final int MENU_SAVE = 1;
    private String title;
    private String hint;
    private String content;
    /**
     * Holds submit's subscriptions; disposed once in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_profile_edit;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, root);
        setHasOptionsMenu(true);
        initView();
        return root;
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        toolbar.getMenu().add(0, MENU_SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onToolbarMenuSelected(MenuItem item) {
        if (item.getItemId() == MENU_SAVE) {
            // Returning true marks Save as handled; other items go to NativePage.
            submit();
        } else {
            return super.onToolbarMenuSelected(item);
        }
        return true;
    }

    private void submit() {
        // This local shadows the content field: the field holds the intent's value, and this holds
        // what the user typed.
        final String content = mEditV.getText().toString();
        if (content == null || content.length() == 0) {
            Toast.makeText(getActivity(), "请填写内容～～", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject body = new JSONObject();
        String key = null;
        // For a data URI whose query is key=nickname and typed text "Bo", the body becomes
        // {"nickname":"Bo"}. Without a key parameter, key stays null and that null is what gets
        // put.
        Uri uri = getActivity().getIntent().getData();
        if (uri.getQueryParameterNames().contains("key")) {
            key = uri.getQueryParameter("key");
        }
        body.put(key, content);

        Disposable disposable = JMFApi.editProfile(body).subscribe(new Consumer<APIResult>() {
            @Override
            public void accept(APIResult apiResult) throws Exception {
                getActivity().finish();
            }
        }, new ExceptionAction(getActivity()) {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Toast.makeText(getActivity(), "修改失败: " + throwable.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    public void initView() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("placeholder");
        content = intent.getStringExtra("value");
        // The title is set once here from the intent, not in onResume.
        updateTitle(title);

        mEditV.setHint(hint);
        // Only a non-empty value is prefilled, with the cursor placed after it.
        if (!TextUtils.isEmpty(content)) {
            mEditV.setText(content);
            mEditV.setSelection(content.length());
        }
    }

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy keeps pending success callbacks from finishing the
        // activity after teardown.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
