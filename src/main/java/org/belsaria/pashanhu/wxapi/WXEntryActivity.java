/*
 * Adds nothing to WXCallbackActivity; all behaviour comes from that Umeng base class.
 */
package org.belsaria.pashanhu.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
