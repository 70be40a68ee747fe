/*
 * Collects the current and new passwords and hands them off instead of calling the server. A click
 * on the next button checks that both fields are non-empty, posts a ChangePasswordEvent on the
 * shared bus and finishes the activity. The request itself is made by a registered subscriber such
 * as AccountSecurityFragment. Views are bound with ButterKnife in onCreateView before the click
 * listener is attached.
 */
package org.belsaria.pashanhu.biz.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.widget.PasswordEditTextWithEye;

public class ModifyPasswordFragment extends NativePage implements View.OnClickListener {
    public static ModifyPasswordFragment newInstance(String url, boolean standalone) {
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        fragment.setArguments(url, standalone);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_modify_password;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before initView, which reads mBtn.
        ButterKnife.bind(this, root);
        initView();
        return root;
    }

    private void initView() {
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                String oldp = mOld.getEditableText().toString();
                String newp = mNew.getEditableText().toString();
                // toString on the editable text gives a string, so the length test is what rejects
                // an empty field; it shows a prompt and leaves the page open.
                if (oldp == null || oldp.length() == 0) {
                    Toast.makeText(getActivity(), "请输入原密码！", Toast.LENGTH_LONG).show();
                    return;
                }
                if (newp == null || newp.length() == 0) {
                    Toast.makeText(getActivity(), "请输入新密码！", Toast.LENGTH_LONG).show();
                    return;
                }

                // The event is posted before finish so it goes out while this page still exists;
                // if nothing is registered for it, no request is made.
                JMFBus.get().post(new ChangePasswordEvent(oldp, newp));
                getActivity().finish();
                break;
        }
    }

    /**
     * Carries the two passwords; the fields are package-private so AccountSecurityFragment, in the
     * same package, reads oldp and newp directly.
     */
    public static final class ChangePasswordEvent {
        String oldp;
        String newp;

        public ChangePasswordEvent(String oldp, String newp) {
            this.oldp = oldp;
            this.newp = newp;
        }
    }

    /**
     * These three fields are filled by the ViewBinding class from the old_password, new_password
     * and next ids.
     */
    @BindView(R.id.old_password)
    PasswordEditTextWithEye mOld;
    @BindView(R.id.new_password)
    PasswordEditTextWithEye mNew;
    @BindView(R.id.next)
    Button mBtn;

    @Override
    public void onResume() {
        super.onResume();
        updateTitle("修改密码");
    }
}
