package org.belsaria.pashanhu.ddshare;

import com.umeng.socialize.media.DingCallBack;

/**
 * 钉钉分享结果回调Activity
 */
public class DDShareActivity extends DingCallBack{
    // 什么也不需要做
}
