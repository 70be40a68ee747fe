/*
 * Shows account settings as a native page with a logout entry and a feedback entry. Logout first
 * asks for confirmation in a dialog. It then calls the login component service behind a progress
 * dialog, which is dismissed on either outcome; only success finishes the hosting activity. The
 * feedback entry routes to a fixed form address through Nav.
 */
package org.belsaria.pashanhu.biz.profile.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class AccountSettingFragment extends NativePage {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     * Arguments come through newInstance instead.
     */
    public AccountSettingFragment() {
        super();
    }

    /**
     * Passes the page url and controller flag to NativePage.setArguments.
     */
    public static AccountSettingFragment newInstance(String url, boolean controller) {
        AccountSettingFragment fragment = new AccountSettingFragment();
        fragment.setArguments(url, controller);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_account_setting;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is read only after super.onViewCreated has run. The title reads "Settings".
        getToolbar().setTitle("设置");
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Asks the user to confirm logging out. The negative button has no listener, so it
                // only closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage("确定退出登录吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                logout();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });
        findViewById(R.id.ci_account_setting_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Nav.from(getContext()).to("https://feedback.example/f/form", true);
            }
        });
    }

    private void logout() {
        // A new progress dialog is created for each confirmed logout. It shows "Logging out..."
        // until the service calls back.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("正在退出...");
        pd.show();
        // The login service is looked up from ServiceHub by its class and cast.
        LoginComponentService service = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        service.logout(new LoginComponentService.LogoutCallback() {
            @Override
            public void onSuccess() {
                pd.dismiss();
                // The isFinishing check avoids calling finish on an activity that is already
                // finishing.
                if (!getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailed(final int code, final String message) {
                // On failure the dialog is dismissed and the page stays open.
                pd.dismiss();
            }
        });
    }
}
