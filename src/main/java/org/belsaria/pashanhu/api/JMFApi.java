package org.belsaria.pashanhu.api;

import org.belsaria.pashanhu.api.core.ApiServiceFactory;
import org.belsaria.pashanhu.api.core.AuthDataDelegator;

/**
 * API service factory.
 * Use service like :
 * JMFApi.project().detail(params).subscribe()
 */
public class JMFApi extends ApiServiceFactory {
    /**
     * volatile so that the instance assigned by init is seen by threads that call the accessors
     * afterwards.
     */
    private static volatile JMFApi sInstance;

    private JMFApi(String apiDomain, AuthDataDelegator authDataDelegator) {
        super(apiDomain, authDataDelegator);
    }

    /**
     * Must run before any accessor below, because each accessor dereferences sInstance and would
     * otherwise throw NullPointerException. A later call replaces the instance for all later
     * calls.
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
}
