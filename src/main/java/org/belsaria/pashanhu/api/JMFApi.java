/*
 * Static entry point to the backend services. init builds a single JMFApi from an API domain and
 * an AuthDataDelegator, and each service accessor asks that instance's create for a Retrofit
 * interface. init has to run before any accessor, or the accessor fails with a
 * NullPointerException. The remaining static methods keep the older call sites working by
 * forwarding to MainRepository, TopicRepository, UserRepository, MessageRepository, LoginApi and
 * the push SDK.
 */
package org.belsaria.pashanhu.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.belsaria.pashanhu.api.core.ApiServiceFactory;
import org.belsaria.pashanhu.api.core.AuthDataDelegator;
import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.data.model.User;
import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.data.ProjectFeed;
import org.belsaria.pashanhu.data.Topic;
import org.belsaria.pashanhu.message.data.MessageRepository;
import org.belsaria.pashanhu.message.push.PushMessageSDK;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;
import org.belsaria.pashanhu.user.data.UserRepository;

/**
 * API service factory.
 * Use service like :
 * JMFApi.project().detail(params).subscribe()
 */
public class JMFApi extends ApiServiceFactory {
    /**
     * Set only by init and read by every accessor; volatile so an instance written on one thread
     * is visible to callers on other threads.
     */
    private static volatile JMFApi sInstance;

    private JMFApi(String apiDomain, AuthDataDelegator authDataDelegator) {
        super(apiDomain, authDataDelegator);
    }

    /**
     * Repeat calls are not guarded: each call builds a new instance and replaces the old one, so
     * later accessor calls use the newest domain and delegator.
     */
    public static void init(String apiDomain, AuthDataDelegator authDataDelegator) {
        sInstance = new JMFApi(apiDomain, authDataDelegator);
    }

    /**
     * API: 配置管理
     */
    public static ConfigApiService config() {
        return sInstance.create(ConfigApiService.class);
    }

    /**
     * API: 话题
     */
    public static TopicApiService topic() {
        return sInstance.create(TopicApiService.class);
    }

    /**
     * API: Project or Requirement or Wobo
     */
    public static ProjectApiService project() {
        return sInstance.create(ProjectApiService.class);
    }

    /**
     * API: 文件管理
     */
    public static FileApiService file() {
        return sInstance.create(FileApiService.class);
    }

    /**
     * API: 用户管理
     */
    public static UserApiService user() {
        return sInstance.create(UserApiService.class);
    }

    /**
     * API: 消息管理
     */
    public static MessageApiService message() {
        return sInstance.create(MessageApiService.class);
    }

    /**
     * API: General
     */
    public static GeneralApiService general() {
        return sInstance.create(GeneralApiService.class);
    }

    // The static calls of the older screens: the same jobs through the current repositories, or
    // through MainRepository for the endpoints only those screens use. They run on io and answer
    // on the main thread.

    public static Observable<OAuthToken> auth(String username, String password) {
        return MainRepository.onMain(MainRepository.getInstance().auth(username, password));
    }

    public static Observable<OAuthToken> register(String cookies, String username, String mobile, String password) {
        return MainRepository.onMain(MainRepository.getInstance().register(cookies, username, mobile, password));
    }

    public static Observable<OAuthToken> refresh(String refreshToken) {
        return MainRepository.onMain(MainRepository.getInstance().refresh(refreshToken));
    }

    /**
     * Pushes are addressed to the user name.
     */
    public static void registerPushAcount(String username) {
        User user = new User();
        user.setUserName(username);
        // Only the user name is filled in on the fresh User handed to bindAccount.
        PushMessageSDK.bindAccount(user);
    }

    public static Observable<Map<String, Object>> sendCode(String mobile, String vstype, boolean isVoice) {
        // Returned as LoginApi gives it, without MainRepository.onMain, so the threads are
        // LoginApi's own; verifyCode and profile below do the same.
        return LoginApi.sendCode(mobile, vstype, isVoice);
    }

    public static Observable<Object> verifyCode(String cookies, String code, String mobile, String vstype) {
        return LoginApi.verifyCode(cookies, code, mobile, vstype);
    }

    public static void logout() {
        MainRepository.getInstance().logout();
    }

    public static Observable<UserProfile> profile(String username) {
        return LoginApi.profile(username);
    }

    public static Observable<APIResult> editProfile(JSONObject params) {
        // updateProfile's result is turned into an Observable with toObservable so that onMain can
        // wrap it like the other calls.
        return MainRepository.onMain(UserRepository.Companion.getInstance().updateProfile(params).toObservable());
    }

    /**
     * The profile's non-null fields under their JSON names.
     */
    public static Observable<APIResult> editProfile(org.belsaria.pashanhu.data.UserProfile profile) {
        // fastjson turns a bean into a JSONObject, so the cast holds for a profile, and the call
        // continues through the JSONObject overload above.
        return editProfile((JSONObject) JSON.toJSON(profile));
    }

    public static Observable<APIResult> uploadFile(String path) {
        // Uploads go through TopicRepository here rather than calling FileApiService directly.
        return MainRepository.onMain(TopicRepository.getInstance().uploadFile(path));
    }

    public static Observable<APIResult> changePassword(String originPassword, String newPassword) {
        return MainRepository.onMain(MainRepository.getInstance().changePassword(originPassword, newPassword));
    }

    public static Observable<List<Topic>> topics(long lastTopicId, String type) {
        return MainRepository.onMain(MainRepository.getInstance().topics(lastTopicId, type));
    }

    public static Observable<ProjectFeed> getFeeds(long lastProjectOffset, long lastActivityOffset, long lastTopicOffset) {
        return MainRepository.onMain(MainRepository.getInstance().getFeeds(lastProjectOffset, lastActivityOffset, lastTopicOffset));
    }

    public static Observable<Boolean> vote(long topicId) {
        // vote is TopicRepository's topic like and answers a Boolean instead of an APIResult.
        return MainRepository.onMain(TopicRepository.getInstance().likeTopic(topicId));
    }

    public static Observable<APIResult> comment(String topicId, String content) {
        // The third argument of TopicRepository.comment is always null here, so callers of this
        // method cannot pass one.
        return MainRepository.onMain(TopicRepository.getInstance().comment(topicId, content, null));
    }

    public static Observable<APIResult> publishPost(String title, String html, String attachments, String ownerType, String ownerId) {
        // Unlike its neighbours, this is not wrapped in MainRepository.onMain, so it answers on
        // whatever thread TopicRepository.publishPost's Observable uses.
        return TopicRepository.getInstance().publishPost(title, html, attachments, ownerType, ownerId);
    }

    public static Observable<APIResult> publishMoment(String html, String attachments) {
        return MainRepository.onMain(MainRepository.getInstance().publishMoment(html, attachments));
    }

    @SuppressWarnings("unchecked")
    public static Observable<Map<String, Object>> checkH5Update(String localVersion) {
        return MainRepository.onMain(MainRepository.getInstance().checkH5Update(localVersion));
    }

    public static Observable<APIResult> sendMessage(String message, Long resourceId, String resourceType) {
        // resourceId is a boxed Long and is passed on as is, so a null reaches MessageRepository
        // unchanged.
        return MainRepository.onMain(MessageRepository.getInstance().sendMessage(message, resourceId, resourceType));
    }
}
