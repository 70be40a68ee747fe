package org.belsaria.pashanhu.common.utils;

import org.belsaria.pashanhu.config.AppConfig;

/**
 * URL checks for the H5 container.
 */
public class JMFUrlHelper {

    /**
     * Whether the URL belongs to one of the app's accepted domains ({@link AppConfig#canAccept}).
     */
    public static boolean isJMFAcceptedDomain(String url) {
        return AppConfig.canAccept(url);
    }
}
