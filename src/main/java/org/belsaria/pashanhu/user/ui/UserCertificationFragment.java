/*
 * Shows the certification list layout as a native page. View creation only passes through to the
 * base class, so this class binds no views and loads no data.
 */
package org.belsaria.pashanhu.user.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.user.R;

/**
 * 用户认证
 */
public class UserCertificationFragment extends NativePage {

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_user_certification_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
