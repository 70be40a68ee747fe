/*
 * Keeps one process-wide delegate deciding whether resources are intercepted and from which
 * directory; before init, or with a null delegate, the getters answer false and null.
 */
package org.belsaria.pashanhu.common.hybrid;

import java.io.File;

public class JMFHybridConfig {
    private Delegator delegator;
    private static JMFHybridConfig sConfigInstance;

    static {
        sConfigInstance = new JMFHybridConfig();
    }

    public interface Delegator {
        public boolean shouldResourceIntercept();

        public File getResourceDirectory();
    }

    /**
     * Replaces the delegate; later calls to the static getters use the new one.
     */
    public static void init(Delegator delegator) {
        sConfigInstance.delegator = delegator;
    }

    public static boolean shouldResourceIntercept() {
        if (sConfigInstance.delegator != null) {
            return sConfigInstance.delegator.shouldResourceIntercept();
        }
        return false;
    }

    public static File getResourceDirectory() {
        if (sConfigInstance.delegator != null) {
            return sConfigInstance.delegator.getResourceDirectory();
        }
        return null;
    }


}
