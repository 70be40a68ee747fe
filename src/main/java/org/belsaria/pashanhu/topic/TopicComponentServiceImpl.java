/*
 * Topic side of the component service contract. Each call hands out a new TopicListFragment.
 */
package org.belsaria.pashanhu.topic;

import android.support.v4.app.Fragment;

import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.servicehub.components.TopicComponentService;
import org.belsaria.pashanhu.topic.attachment.PublicityDetailRouteInterceptor;
import org.belsaria.pashanhu.topic.list.TopicListFragment;

public class TopicComponentServiceImpl implements TopicComponentService {

    /**
     * The interceptor is added when this object is built, which is when the module installs it.
     */
    public TopicComponentServiceImpl() {
        ZRouter.getInstance().addInterceptor(new PublicityDetailRouteInterceptor());
    }

    @Override
    public Fragment getTopicListFragment() {
        return new TopicListFragment();
    }
}
