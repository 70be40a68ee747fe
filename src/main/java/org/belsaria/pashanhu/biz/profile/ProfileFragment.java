/*
 * Shows the profile as a HybridPage. In standalone mode it puts a toolbar titled "我的" at the top
 * of the root view. Its URL is the base URL with the current user's name added as a username query
 * parameter.
 */
package org.belsaria.pashanhu.biz.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class ProfileFragment extends HybridPage {
    public static ProfileFragment newInstance(String url, boolean standalone) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar is inflated without attaching and then inserted at index 0 so it sits above
        // the page content. This relies on the superclass view being a ViewGroup.
        if (isStandalone()) {
            Toolbar mToolbar = (Toolbar) inflater.inflate(R.layout.layout_toolbar, root, false);
            root.addView(mToolbar, 0);
            mToolbar.setTitle("我的");
        }
        return root;
    }

    @Override
    public String getURL() {
        LoginComponentService loginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        // With a base URL ending in /profile and user "bo", this returns .../profile?username=bo;
        // the name is appended as is, and the user comes from the login service through
        // ServiceHub.
        return super.getURL() + "?username=" + loginService.getCurrentUser().getUserName();
    }
}
