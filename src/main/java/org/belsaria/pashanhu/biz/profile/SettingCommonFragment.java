package org.belsaria.pashanhu.biz.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.ycz.zrouter.Nav;

import java.util.HashMap;
import java.util.Map;

/**
 * Template of the setting pages hosted by {@link SettingCommonActivity}: inflates
 * {@link #getLayoutId()} into {@link #mRoot}, then sets up the top bar and the views.
 */
public abstract class SettingCommonFragment extends Fragment {

    protected View mRoot;

    protected abstract int getLayoutId();

    protected abstract void initTopBar();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(getLayoutId(), container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopBar();
        initView();
    }

    /** Opens another page fragment in its own container activity. */
    protected void jump(Class<? extends Fragment> fragment) {
        jump(fragment, new HashMap<String, String>());
    }

    protected void jump(Class<? extends Fragment> fragment, HashMap<String, String> arguments) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : arguments.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        Nav.from(getContext()).extras(extras).toFragment(fragment);
    }
}
