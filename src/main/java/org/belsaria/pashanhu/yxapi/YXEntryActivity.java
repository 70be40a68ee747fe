/*
 * Adds nothing to the Umeng YXCallbackActivity, so all of its behaviour is inherited.
 */
package org.belsaria.pashanhu.yxapi;

import com.umeng.socialize.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {
}
