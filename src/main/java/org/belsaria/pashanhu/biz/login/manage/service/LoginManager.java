/*
 * Keeps one lazily made instance of each requested LoginService class, shared by all callers.
 */
package org.belsaria.pashanhu.biz.login.manage.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance per login service class, made on first request.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private final Map<Class<?>, LoginService> mServices = new HashMap<>();

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized, so concurrent first requests for a class still make a single instance. The
     * class needs an accessible no-argument constructor; otherwise an IllegalArgumentException
     * wraps the failure.
     */
    public synchronized <T extends LoginService> T getLoginService(Class<T> clazz) {
        LoginService service = mServices.get(clazz);
        if (service == null) {
            try {
                service = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot create login service " + clazz.getName(), e);
            }
            mServices.put(clazz, service);
        }
        return clazz.cast(service);
    }
}
