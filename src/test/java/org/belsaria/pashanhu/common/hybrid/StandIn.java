package org.belsaria.pashanhu.common.hybrid;

import com.orhanobut.hawk.Hawk;

import org.belsaria.pashanhu.BaseApplication;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.robolectric.RuntimeEnvironment;

/** Points the app at the backend stand-in: the testing environment, as the debug page switches it. */
public class StandIn {
    public static BackendStandIn start() {
        Hawk.put("isProduction", false);
        ((BaseApplication) RuntimeEnvironment.getApplication()).initialize();
        // The port is fixed by the app's resources; wait while another test run holds it.
        for (int attempt = 0; ; attempt++) {
            try {
                return BackendStandIn.start(BackendStandIn.DEFAULT_PORT);
            } catch (IllegalStateException e) {
                if (attempt == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }
}
