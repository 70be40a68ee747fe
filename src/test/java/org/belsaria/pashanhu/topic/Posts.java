package org.belsaria.pashanhu.topic;

import static org.belsaria.pashanhu.AppTestEnv.await;

import com.alibaba.fastjson.JSON;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;

/** Topics the logged-in user publishes through the app's API client, as the publish service does. */
final class Posts {

    static long publish(AppTestEnv env, String title, String content) {
        return publish(env, title, content, "", null, null);
    }

    static long publish(AppTestEnv env, String title, String content, String images, String ownerType, String ownerId) {
        await(TopicRepository.getInstance().publishPost(title, content, images, ownerType, ownerId));
        return JSON.parseObject(JSON.toJSONString(env.server.topics().get(0))).getLongValue("id");
    }
}
