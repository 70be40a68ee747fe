/*
 * Stand-in for the Alibaba OpenAccount SDK (sign-in), which no package registry serves. It keeps
 * its open accounts on the device and issues session tokens the backend stand-in validates.
 */
package com.alibaba.sdk.android.openaccount.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Open accounts on this device: mobile + salted password hash, third-party identities, and the
 * current session. Session tokens are "oa1.&lt;base64url(JSON)&gt;.&lt;hex HMAC-SHA256 of the base64url
 * part&gt;", the form the backend stand-in checks.
 */
public class AccountStore {

    private static final String TOKEN_KEY = "pashanhu-openaccount-standin";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SharedPreferences prefs;
    private final SecureRandom random = new SecureRandom();

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences("ali_sdk_openaccount_standin", Context.MODE_PRIVATE);
    }

    public boolean hasMobile(String mobile) {
        return prefs.contains("mobile:" + mobile);
    }

    /**
     * @return the new account's id, or null when the mobile is taken
     */
    public synchronized String register(String mobile, String password) {
        if (hasMobile(mobile)) {
            return null;
        }
        String id = newId();
        prefs.edit().putString("mobile:" + mobile, id).putString("mobileOf:" + id, mobile)
                .putString("password:" + id, hashPassword(password)).apply();
        return id;
    }

    /**
     * @return the account id when mobile and password match, else null
     */
    public String checkPassword(String mobile, String password) {
        String id = prefs.getString("mobile:" + mobile, null);
        if (id == null) {
            return null;
        }
        String stored = prefs.getString("password:" + id, "");
        int sep = stored.indexOf('$');
        if (sep < 0 || !stored.substring(sep + 1).equals(sha256(stored.substring(0, sep) + password))) {
            return null;
        }
        return id;
    }

    public synchronized boolean resetPassword(String mobile, String password) {
        String id = prefs.getString("mobile:" + mobile, null);
        if (id == null) {
            return false;
        }
        prefs.edit().putString("password:" + id, hashPassword(password)).apply();
        return true;
    }

    /**
     * @return false when the new mobile belongs to another account
     */
    public synchronized boolean changeMobile(String id, String newMobile) {
        if (hasMobile(newMobile)) {
            return false;
        }
        String old = prefs.getString("mobileOf:" + id, null);
        SharedPreferences.Editor editor = prefs.edit();
        if (old != null) {
            editor.remove("mobile:" + old);
        }
        editor.putString("mobile:" + newMobile, id).putString("mobileOf:" + id, newMobile).apply();
        return true;
    }

    public String mobileOf(String id) {
        return prefs.getString("mobileOf:" + id, "");
    }

    /**
     * The open account of a third-party identity, made on its first login.
     */
    public synchronized String oauthAccount(String platform, String thirdPartyUser) {
        String key = "oauth:" + platform + ":" + thirdPartyUser;
        String id = prefs.getString(key, null);
        if (id == null) {
            id = newId();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /**
     * Signs the account in: issues a token and keeps the session.
     */
    public OpenAccountSession openSession(String id) {
        User user = new User();
        user.id = id;
        user.mobile = mobileOf(id);
        String token = issueToken(user.id, user.mobile);
        JSONObject json = new JSONObject();
        try {
            json.put("id", user.id).put("mobile", user.mobile).put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("session", json.toString()).apply();
        return new OpenAccountSession(user, token);
    }

    public OpenAccountSession getSession() {
        String saved = prefs.getString("session", null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            User user = new User();
            user.id = json.getString("id");
            user.mobile = json.getString("mobile");
            return new OpenAccountSession(user, json.getString("token"));
        } catch (JSONException e) {
            return null;
        }
    }

    static String issueToken(String openAccountId, String mobile) {
        String payload = "{\"openAccountId\":" + JSONObject.quote(openAccountId)
                + ",\"mobile\":" + JSONObject.quote(mobile)
                + ",\"iat\":" + System.currentTimeMillis() + "}";
        String part = Base64.encodeToString(payload.getBytes(UTF8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_KEY.getBytes(UTF8), "HmacSHA256"));
            return "oa1." + part + "." + hex(mac.doFinal(part.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return "oa" + hex(bytes);
    }

    private String hashPassword(String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        String saltHex = hex(salt);
        return saltHex + "$" + sha256(saltHex + password);
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
