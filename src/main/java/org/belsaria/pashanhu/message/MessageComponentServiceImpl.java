package org.belsaria.pashanhu.message;

import android.support.v4.app.Fragment;

import im.ycz.zrouter.ZRouter;

import io.reactivex.Observable;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.common.launch.JMFLauncher;
import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.hybrid.Hodor;
import org.belsaria.pashanhu.message.push.PushMessageSDK;
import org.belsaria.pashanhu.servicehub.components.MessageComponentService;
import org.belsaria.pashanhu.servicehub.components.PushMessage;

public class MessageComponentServiceImpl implements MessageComponentService {
    /**
     * The constructor schedules push SDK init through the launcher, registers the bridge module
     * globally and adds the route interceptor. Each new instance repeats all three.
     */
    public MessageComponentServiceImpl() {
        // init push sdk via launcher
        JMFLauncher launcher = new JMFLauncher(Globals.getApplication());
        launcher.execute("alipush", application -> {
            PushMessageSDK.init(application);
        }, 10000L);

        // register bridge
        Hodor.getInstance().registerGlobalBridgeModule(MessageBridgeModule.class);

        // register router interceptor
        ZRouter.getInstance().addInterceptor(new MsgTabRouteInterceptor());
    }

    @Override
    public Fragment getMessageHubFragment() {
        return new MessageHubFragment();
    }

    @Override
    public Observable<PushMessage> receivePushMessage() {
        // Emits only the PushMessage events from the shared RxBus.
        return RxBus.instance().asFlowable().toObservable().ofType(PushMessage.class);
    }
}
