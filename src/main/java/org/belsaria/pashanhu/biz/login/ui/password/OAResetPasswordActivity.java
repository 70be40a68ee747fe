/*
 * Reuses the SDK reset-password page unchanged except for its layout, chosen by the name
 * getLayoutName returns; onCreate only defers to the base class.
 */
package org.belsaria.pashanhu.biz.login.ui.password;

import android.os.Bundle;

import com.alibaba.sdk.android.openaccount.ui.ui.ResetPasswordActivity;

public class OAResetPasswordActivity extends ResetPasswordActivity {

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_reset_password_custom";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
