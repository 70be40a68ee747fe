/*
 * Holds one honor record for a user, including the holder's name, certificate flags and
 * certificate image, with several JSON keys renamed for Gson.
 */
package org.belsaria.pashanhu.api.model;

import com.google.gson.annotations.SerializedName;

public class Honor {
    public int id;
    public String which;
    public String name;
    public String description;
    public int priority;
    public String salutation;
    @SerializedName("realname")
    public String realName;
    @SerializedName("honoredTime")
    public long createdAt;
    public boolean isReceiveCertificate;
    /**
     * The default text survives deserialization only when the JSON has no shareDescription key; an
     * explicit null in the JSON overwrites it.
     */
    @SerializedName("shareDescription")
    public String sharedDescription = "每年寻找150位具有未来乡村教育家潜质的优秀师范生，并给予每人十万资金支持与专业发展机会。";
    @SerializedName("certificateImgUrl")
    public String cardImageUrl; // 证书图片
}
