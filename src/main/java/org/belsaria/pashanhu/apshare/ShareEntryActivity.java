/*
 * An empty subclass whose behavior comes entirely from Umeng's ShareCallbackActivity.
 */
package org.belsaria.pashanhu.apshare;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity {
    // 分享结果 Activity，此类的存在仅仅为了捕获第三方分享的结果
    // 不需要实现任何逻辑
}
