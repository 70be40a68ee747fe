/*
 * Maps each numeric API status code to a constant that carries that code and a message for the
 * user, grouped as general, authentication, registration, topic, comment and file errors. Callers
 * turn a code from a response into a constant with valueOf(int), which falls back to
 * UNKNOWN_ERROR. The two static predicates sort token failures into those about the access token
 * and those about the refresh token.
 */
package org.belsaria.pashanhu.api;

import java.util.HashMap;
import java.util.Map;

public enum APIError {

    /***************
     * general error *
     **************/
    SERVER_TIMEOUT(100, "服务请求超时"),
    SERVER_ERROR(500, "服务器错误"),
    OK(200, "正常"),

    /***************
     * auth error *
     **************/
    INVALID_USER_LOGIN(10001, "用户名或密码错误"),
    INVALID_DOMAIN(10002, "授权域错误"),
    INVALID_REFRESH_TOKEN(10003, "登录信息过期，请重新登录"),
    REFRESH_TOKEN_DISABLE(10004, "登录刷新码禁用"),
    REFRESH_TOKEN_EXPIRE(10005, "登录信息过期，请重新登录"),
    INVALID_ACCESS_TOKEN(10006, "用户授权失败"),
    ACCESS_TOKEN_DISABLE(10007, "用户授权禁用"),
    ACCESS_TOKEN_EXPIRE(10008, "登录信息过期，请重新登录"),
    NEED_TOKEN(10009, "需要授权信息"),

    /**************************
     * registration/login error *
     *************************/
    USERNAME_EXIST(20001, "用户名已经存在"),
    MOBILE_EXIST(20002, "手机号码已经被注册"),
    MOBILE_INVALID(20003, "手机号码无效"),
    REGISTER_CODE_INVALID(20004, "无效的验证码"),
    VERIFY_CODE_TOO_FAST(20005, "短信发送太快"),
    INVALID_USER(20006, "用户验证失败，请重试"),

    /***************
     * topic error *
     **************/
    INVALID_TOPIC(20007, "无效的Topic"),
    INVALID_MSG_TYPE(20008, "非法的消息格式"),
    INVALID_MSG_USER(20009, "无效的用户"),
    INVALID_MSG_CONTENT(20010, "无效的消息"),
    INVALID_TOPIC_TITLE(20011, "无效的标题"),
    INVALID_TOPIC_CONTENT(20012, "无效的内容"),
    CANNOT_PUBLISH_TOPIC(20013, "不能发布帖子"),
    CANNOT_PUBLISH_ENROLL(20014, "不能发布活动"),
    INVALID_TOPIC_NODE(20015, "无效的节点"),
    CANNOT_ENROLL_TOPIC(20016, "无法报名"),

    /**************
     * comment error *
     *************/
    INVALID_COMMENT_CONTENT(20017, "无效的评论内容"),
    INVALID_COMMENT(20018, "无效的评论"),

    INVALID_COMMAND(20019, "无效的指令"),
    INVALID_OWNER(20020, "无效的文件"),
    INVALID_MSG_ID(20021, "无效的消息ID"),
    INVALID_FILE(20022, "无效文件"),

    PHONE_REGISTERED(20039, "手机号码已被注册"),

    /***************
     * Unknown error *
     **************/
    UNKNOWN_ERROR(-1, "未知错误");

    private final int code;
    private final String message;

    APIError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    private static Map<Integer, APIError> map = new HashMap<Integer, APIError>();

    static {
        for (APIError error : APIError.values()) {
            map.put(error.code, error);
        }
    }

    /**
     * Overloads the built-in valueOf(String) by number. A linear scan over values() returns the
     * constant whose code matches, else UNKNOWN_ERROR; for example 404 matches nothing and yields
     * UNKNOWN_ERROR, whose own code is -1. Every code is distinct, so at most one constant can
     * match.
     */
    public static APIError valueOf(int code) {
        for (APIError e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN_ERROR;
    }

    /**
     * True for the four codes 10006 to 10009, which cover a bad, disabled or expired access token
     * and a missing one.
     */
    public static boolean isAccessTokenInvalid(int code) {
        return code == NEED_TOKEN.getCode()
                || code == INVALID_ACCESS_TOKEN.getCode()
                || code == ACCESS_TOKEN_DISABLE.getCode()
                || code == ACCESS_TOKEN_EXPIRE.getCode();
    }

    /**
     * True for 10003, 10004 and 10005; no code satisfies both this predicate and
     * isAccessTokenInvalid.
     */
    public static boolean isRefreshTokenInvalid(int code) {
        return code == INVALID_REFRESH_TOKEN.getCode()
                || code == REFRESH_TOKEN_DISABLE.getCode()
                || code == REFRESH_TOKEN_EXPIRE.getCode();
    }

}
