/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.ui;

public class OpenAccountUIConfigs {

    public static class MobileResetPasswordLoginFlow {
        /**
         * The page for the new password in the reset flow; null means the SDK's own.
         */
        public static Class<?> resetPasswordPasswordActivityClazz;
    }
}
