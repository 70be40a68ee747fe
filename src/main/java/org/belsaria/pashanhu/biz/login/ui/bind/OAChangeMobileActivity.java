/*
 * Keeps the inherited change-mobile screen's behaviour but makes getLayoutName return a custom
 * layout resource name.
 */
package org.belsaria.pashanhu.biz.login.ui.bind;

import com.alibaba.sdk.android.openaccount.ui.ui.ChangeMobileActivity;

/**
 * 替换阿里百川默认的的修改手机号页面
 */
public class OAChangeMobileActivity extends ChangeMobileActivity {
    @Override
    protected String getLayoutName() {
        return "ali_sdk_openaccount_change_mobile_custom";
    }
}
