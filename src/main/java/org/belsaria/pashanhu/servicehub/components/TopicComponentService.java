/*
 * Contract a component registers with the service hub to supply the topic list fragment.
 */
package org.belsaria.pashanhu.servicehub.components;

import android.support.v4.app.Fragment;

import org.belsaria.pashanhu.servicehub.core.ComponentService;

public interface TopicComponentService extends ComponentService {
    Fragment getTopicListFragment();
}
