/*
 * Gives the app one shared entry point for message operations. A lazily created singleton builds
 * the Retrofit service for the configured API domain, wraps it in MessageRemoteRepository, and
 * forwards each public call to it unchanged. Callers subscribe to the returned Observables
 * themselves.
 */
package org.belsaria.pashanhu.message.data;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.List;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.JMFApiServiceFactory;

public class MessageRepository {

    /**
     * volatile, so a thread that reads the field outside the lock sees a fully built instance, as
     * the double-checked locking in getInstance needs.
     */
    private static volatile MessageRepository mInstance;
    private MessageRemoteRepository remoteRepository;

    private MessageRepository(MessageRemoteRepository remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    public static MessageRepository getInstance() {
        if (mInstance == null) {
            synchronized (MessageRepository.class) {
                // Checked again under the lock, so two threads that both saw null create only one
                // instance.
                if (mInstance == null) {
                    MessageApiService messageApiService = new JMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme()).create(MessageApiService.class);
                    MessageRemoteRepository remoteRepository = new MessageRemoteRepository(messageApiService);
                    mInstance = new MessageRepository(remoteRepository);
                }
            }
        }
        return mInstance;
    }

    /**
     * page is sent as page_num, and the listing is always of the system type.
     */
    public Observable<List<Msg>> msgbox(String username, int page) {
        return remoteRepository.msgbox(username, page);
    }

    public Observable<APIResult> sendMessage(String msg, long resourceId, String resourceType) {
        return remoteRepository.sendMessage(msg, resourceId, resourceType);
    }

    public Observable<JSONObject> unreadCount() {
        return remoteRepository.unreadCount();
    }

    public Observable<APIResult> deleteMessage(long msgId) {
        return remoteRepository.deleteMessage(msgId);
    }

    public Observable<APIResult> readMessage(long msgId) {
        return remoteRepository.readMessage(msgId);
    }
}
