/*
 * Stores the last topic list in Hawk as one JSON string under a fixed key and reads it back as a
 * single emission.
 */
package org.belsaria.pashanhu.topic.data.source.local;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.topic.data.model.Topic;

public class TopicLocalDataSource {
    // cached topic list, stored as a JSON array string
    private static String TOPIC_KEY = "raw_topics";

    /**
     * Reads and parses eagerly, when called rather than on subscription. With nothing stored it
     * emits an empty list.
     */
    public Observable<List<Topic>> getTopicList() {
        Observable<List<Topic>> result;
        if (Hawk.contains(TOPIC_KEY)) {
            String json = Hawk.get(TOPIC_KEY);
            List<Topic> topics =  JSON.parseArray(json, Topic.class);
            result = Observable.just(topics);
        } else {
            List<Topic> topics = new ArrayList();
            result = Observable.just(topics);
        }
        return result;
    }

    public Observable<Topic> getTopic(@NonNull long topicId) {
        return null;
    }

    /**
     * Overwrites any earlier list under the key instead of merging with it.
     */
    public void cacheTopics(@NonNull List<Topic> topic) {
        String json = JSON.toJSONString(topic);
        Hawk.put(TOPIC_KEY, json);
    }




    public Observable<Boolean> likeTopic(@NonNull long topicId) {
        return Observable.just(true);
    }
}
