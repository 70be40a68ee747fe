/*
 * Holds per-user settings decoded by fastjson, including whether the user may publish
 * requirements.
 */
package org.belsaria.pashanhu.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class UserConfig {
    @JSONField(name = "userId")
    public String uid;
    @JSONField
    public String username;
    @JSONField(name = "canPublishRequirement")
    public boolean isRequirementEnable;
}
