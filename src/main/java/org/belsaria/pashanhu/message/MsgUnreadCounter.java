package org.belsaria.pashanhu.message;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.message.data.MessageRepository;
import org.belsaria.pashanhu.message.data.Msg;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class MsgUnreadCounter {

    private static MsgUnreadCounter mInstance;

    private int normalMsgCount;
    private int systemMsgCount;
    private int imCount;

    private MsgUnreadCounter() {
    }

    /**
     * Lazily created singleton using double-checked locking.
     */
    public static MsgUnreadCounter getInstance() {
        if (mInstance == null) {
            synchronized (MsgUnreadCounter.class) {
                if (mInstance == null) {
                    mInstance = new MsgUnreadCounter();
                }
            }
        }
        return mInstance;
    }

    public int getNormalMsgCount() {
        return normalMsgCount;
    }

    public void setNormalMsgCount(int normalMsgCount) {
        this.normalMsgCount = normalMsgCount;
    }

    public int getSystemMsgCount() {
        return systemMsgCount;
    }

    public void setSystemMsgCount(int systemMsgCount) {
        this.systemMsgCount = systemMsgCount;
    }

    public int getImCount() {
        return imCount;
    }

    public void setImCount(int imCount) {
        this.imCount = imCount;
    }

    /**
     * The total is the plain sum, e.g. 3 normal + 1 system + 2 IM = 6.
     */
    public int getTotalCount() {
        return normalMsgCount + systemMsgCount + imCount;
    }

    private Queue<Long> messages2Read = new LinkedBlockingQueue<>();

    /**
     * The message is marked read locally at once, before the server call. If the server call
     * fails, the error goes to ExceptionAction and the local flag stays false.
     */
    public void readMessage(Msg msg) {
        msg.unread = false;

        messages2Read.add(msg.id);

        MessageRepository.getInstance().readMessage(msg.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Long id = messages2Read.poll();
                }, new ExceptionAction());
    }

    public void deleteMessage(Msg msg) {
        // The normal count drops only for an unread message and never below zero. The server
        // delete is sent either way.
        if (msg.unread && normalMsgCount > 0) {
            normalMsgCount--;
        }

        MessageRepository.getInstance().deleteMessage(msg.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {}, new ExceptionAction(Globals.getApplication()));
    }

    public void checkUnread() {
        // only query the server when logged in, otherwise reset the counts
        LoginComponentService loginService
                = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        if (loginService.isLogin()) {
            MessageRepository.getInstance().unreadCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(jsonObject -> {
                        int normalCount = jsonObject.getInteger("system");
                        MsgUnreadCounter.getInstance().setNormalMsgCount(normalCount);

                        JMFBus.get().post(new MessageNotifyEvent());
                    }, new ExceptionAction(Globals.getApplication()));

            // An event is posted now and again after the server reply, so subscribers see the
            // current counts first and the updated ones later.
            JMFBus.get().post(new MessageNotifyEvent());
        } else {
            MsgUnreadCounter.getInstance().clear();

            JMFBus.get().post(new MessageNotifyEvent());
        }
    }

    /**
     * Resets all three counts but posts no event; checkUnread posts one after calling it.
     */
    public void clear() {
        normalMsgCount = 0;
        systemMsgCount = 0;
        imCount = 0;

    }
}
