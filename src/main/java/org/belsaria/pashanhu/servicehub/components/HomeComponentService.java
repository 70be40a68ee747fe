/*
 * Contract a component registers with the service hub to supply the home screen fragment.
 */
package org.belsaria.pashanhu.servicehub.components;

import android.support.v4.app.Fragment;

import org.belsaria.pashanhu.servicehub.core.ComponentService;

public interface HomeComponentService extends ComponentService {
    Fragment getHomeFragment();
}
