/*
 * Holds one decoded server response: a numeric code, an optional reason text and a JSON data
 * object, plus cookies the caller attaches later. Results are built by fromJson from a Gson tree,
 * or by from() from the newer result type. Only code 200 counts as success, and getException turns
 * any other code into an APIException.
 */
package org.belsaria.pashanhu.api;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;

public class APIResult {
    private int code;

    private List<String> cookies;

    private String reason;

    private JSONObject data;

    public boolean isSuccessful() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }

    public String getFailureMessage() {
        return reason;
    }

    /**
     * The exception's message comes from APIError for the code, not from the server's reason text.
     */
    public APIException getException() {
        if (!this.isSuccessful()) {
            return new APIException(code);
        } else {
            return null;
        }
    }

    public List<String> getCookies() {
        return cookies;
    }


    public void setCookie(List<String> cookies) {
        this.cookies = cookies;
    }


    @Override
    public String toString() {
        return "APIResult{" +
                "reason='" + reason + '\'' +
                ", data=" + data +
                ", code=" + code +
                '}';
    }

    /**
     * Serializes the Gson tree to text and parses it again with fastjson. A missing code field
     * makes the unboxing into int fail, while missing data or reason fields leave null.
     */
    public static APIResult fromJson(JsonElement json) {
        Log.d("DEBUG", "JSON: " + json.toString());
        APIResult result = new APIResult();
        JSONObject resultJson = JSON.parseObject(json.toString());
        result.code = resultJson.getInteger("code");
        result.data = resultJson.getJSONObject("data");
        result.reason = resultJson.getString("reason");
        return result;
    }

    /**
     * The same answer read from the current envelope, for the older screens whose calls now go
     * through the current repositories.
     */
    public static APIResult from(org.belsaria.pashanhu.common.api.APIResult result) {
        // The other result's toString output is parsed as JSON, so it must hold code, data and
        // reason fields.
        return fromJson(new JsonParser().parse(result.toString()));
    }
}
