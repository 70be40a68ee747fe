/*
 * Contract for the message component: it supplies the message hub fragment and an RxJava
 * Observable stream of incoming push messages.
 */
package org.belsaria.pashanhu.servicehub.components;

import android.support.v4.app.Fragment;

import io.reactivex.Observable;

import org.belsaria.pashanhu.servicehub.core.ComponentService;

public interface MessageComponentService extends ComponentService {
    Fragment getMessageHubFragment();

    Observable<PushMessage> receivePushMessage();
}
