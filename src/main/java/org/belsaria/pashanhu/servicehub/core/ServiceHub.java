/*
 * Process-wide registry that maps a service interface class to one implementation, reached through
 * a holder-initialised singleton. Registering again under the same key replaces the earlier
 * service. The map is a plain HashMap with no locking.
 */
package org.belsaria.pashanhu.servicehub.core;

import java.util.HashMap;
import java.util.Map;

public class ServiceHub {
    private Map<Class<? extends ComponentService>, ComponentService> services = new HashMap<>();

    private ServiceHub() {
    }

    public static ServiceHub getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void register(Class<? extends ComponentService> clazz, ComponentService service) {
        services.put(clazz, service);
    }

    public void unregister(Class<? extends ComponentService> clazz) {
        if (services.containsKey(clazz)) {
            services.remove(clazz);
        }
    }

    /**
     * Returns null for an unregistered class. The cast is unchecked, so a mismatched T fails only
     * at the caller's assignment.
     */
    public <T extends ComponentService> T getComponentService(Class<? extends ComponentService> clazz) {
        return (T) services.get(clazz);
    }

    private static class SingletonHolder {
        private static final ServiceHub INSTANCE = new ServiceHub();
    }
}
