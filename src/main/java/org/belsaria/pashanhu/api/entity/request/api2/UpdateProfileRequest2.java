/*
 * Carries the profile fields to update, each mapped by Gson to its wire name, and builds a
 * semicolon-joined string of them.
 */
package org.belsaria.pashanhu.api.entity.request.api2;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileRequest2 implements Request2Serializer {
    @SerializedName("userId")
    public String userId;
    @SerializedName("username")
    public String userName;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("realName")
    public String realName;
    @SerializedName("mobile")
    public String phone;
    @SerializedName("organization")
    public String organization;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("region")
    public String area;
    @SerializedName("introduction")
    public String brief;
    
    @Override
    public String ConvertToString() {
    	// The string order differs from the field order: organization, brief and phone come after
    	// the location fields, and each value is followed by ';', with null printed as "null".
    	return userId+";"+userName+";"+avatar+";"+realName+";"+province+";"+city+
    			";"+area+";"+organization+";"+brief+";"+phone+";";
    }
}
