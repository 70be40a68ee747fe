/*
 * Reuses the SDK page for entering a new password, changing only the layout named by
 * getLayoutName.
 */
package org.belsaria.pashanhu.biz.login.ui.password;

import com.alibaba.sdk.android.openaccount.ui.ui.ResetPasswordFillPasswordActivity;

public class OAResetPasswordFillPasswordActivity extends ResetPasswordFillPasswordActivity {

    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_reset_password_fill_password_custom";
    }
}
