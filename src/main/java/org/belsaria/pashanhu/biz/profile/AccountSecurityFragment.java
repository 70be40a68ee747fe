/*
 * Hosts the account-security page and carries out password changes requested from another page. It
 * registers with the shared Otto bus when its view is created and receives the ChangePasswordEvent
 * that ModifyPasswordFragment posts. It then calls the change-password API with the old and new
 * passwords and shows a toast for success or failure. It unregisters in onDestroy, so events reach
 * it only between those two callbacks.
 */
package org.belsaria.pashanhu.biz.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;

public class AccountSecurityFragment extends NativePage {
    public static AccountSecurityFragment newInstance(String url, boolean standalone) {
        AccountSecurityFragment fragment = new AccountSecurityFragment();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_account_security;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Registration lets the bus deliver ChangePasswordEvent to answerAvailable; it must be
        // paired with the unregister in onDestroy.
        JMFBus.get().register(this);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JMFBus.get().unregister(this);
    }

    @Subscribe
    public void answerAvailable(ModifyPasswordFragment.ChangePasswordEvent event) {
        JMFApi.changePassword(event.oldp, event.newp)
                .subscribe(new Consumer<APIResult>() {
                    @Override
                    public void accept(APIResult apiResult) throws Exception {
                        Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_LONG).show();
                    }
                }, new ExceptionAction(getActivity()) {
                    public void call(Throwable throwable) {
                        Toast.makeText(getActivity(), "修改密码失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e(AccountSecurityFragment.class.getName(), throwable.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle("账号安全");
    }
}
