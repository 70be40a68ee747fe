/*
 * Wraps one server JSON reply, parsed with fastjson, and reads its code, data, timing fields and
 * failure text from it. A result counts as successful only when a code field is present and equals
 * 200. Every accessor reads mJsonResult, which only the fromJson factories set.
 */
package org.belsaria.pashanhu.common.api;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;

public class APIResult
{
	private JSONObject mJsonResult;
	private String cookies;
	public APIResult()
	{
	}

	public boolean isSuccessful()
	{
		return mJsonResult.containsKey("code") && mJsonResult.getInteger("code") == 200;
	}

	public int getCode()
	{
		// Returns -1 when the code is absent, which matches UNKNOWN_ERROR's code.
		return mJsonResult.containsKey("code") ? mJsonResult.getInteger("code") : -1;
	}

	public String getData()
	{
		return mJsonResult.containsKey("data") ? mJsonResult.getString("data") : null;
	}

	public long getServerTime()
	{
		// Returns 0 when the field is absent. getProcessTime below follows the same rule.
		return mJsonResult.containsKey("serverTime") ? mJsonResult.getLong("serverTime") : 0;
	}
	public long getProcessTime()
	{
		return mJsonResult.containsKey("processTime") ? mJsonResult.getLong("processTime") : 0;
	}

	/**
	 * Uses reason, falling back to message when reason is missing or empty. If both are absent the
	 * result is null.
	 */
	public String getFailureMessage()
	{
		String reason = mJsonResult.getString("reason");
		String message = mJsonResult.getString("message");
		if (TextUtils.isEmpty(reason))
			reason = message;
		return reason;
	}

	public APIException getException()
	{
		// Returns null on success. Otherwise the exception's text comes from APIError for the
		// code, not from the reason or message in the body.
		return !isSuccessful() ? new APIException(getCode()) : null;
	}

	public String getCookies() {
		return cookies;
	}

	public void setCookie(String cookies) {
		this.cookies = cookies;
	}

	@Override
	public String toString()
	{
		return mJsonResult.toJSONString();
	}

	/**
	 * The Gson tree is turned back into text so that fastjson can parse it. This is the entry
	 * point used by the Gson deserializer in JMFApiServiceFactory.
	 */
	public static APIResult fromJson(JsonElement json)
	{
        Log.d("DEBUG", "JSON: " + json.toString());
		APIResult result = new APIResult();
		result.mJsonResult = JSON.parseObject(json.toString());
		return result;
	}

	public static APIResult fromJson(String json)
	{
		APIResult result = new APIResult();
		result.mJsonResult = JSON.parseObject(json);
		return result;
	}
}
