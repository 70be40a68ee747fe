/*
 * Lifecycle hooks, each given the host Application, for a component's create and destroy steps.
 */
package org.belsaria.pashanhu.servicehub.core;

import android.app.Application;

public interface ComponentApplication {
    void onCreate(Application application);

    void onDestroy(Application application);
}
