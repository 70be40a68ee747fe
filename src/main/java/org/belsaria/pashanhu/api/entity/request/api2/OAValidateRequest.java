/*
 * Carries the fields of an open-account validation request, each mapped by Gson to the wire name
 * in its annotation, and builds a semicolon-joined string of all nine values.
 */
package org.belsaria.pashanhu.api.entity.request.api2;

import com.google.gson.annotations.SerializedName;

public class OAValidateRequest implements Request2Serializer {
    @SerializedName("optType")
    public int action;
    @SerializedName("token")
    public String token;
    @SerializedName("bindMobile")
    public String phone;
    @SerializedName("msgCode")
    public String verifyCode;
    @SerializedName("openAccountId")
    public String oaId;
    @SerializedName("platformType")
    public String platformType;
    @SerializedName("nick")
    public String nick;
    @SerializedName("avatarUrl")
    public String avatarUrl;
    @SerializedName("gender")
    public String gender;

    @Override
    public String ConvertToString() {
        // Every value, the last included, is followed by ';', and a null string becomes "null", so
        // action 1 with only token "t" gives "1;t;null;null;null;null;null;null;null;".
        return action+";"+token+";"+phone+";"+verifyCode+";"+oaId+";"+
                platformType+";"+nick+";"+avatarUrl+";"+gender+";";
    }
}
