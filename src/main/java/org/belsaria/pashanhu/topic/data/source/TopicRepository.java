/*
 * Puts a remote topic source and a local cache behind one lazily created shared instance. The home
 * timeline is fetched remotely with topic id 0, and each fetched list overwrites the cache. When
 * the caller asks for it, the cached list is emitted before the network list. relatedProjects
 * merges two remote project lists, and every other call passes straight to the remote source.
 */
package org.belsaria.pashanhu.topic.data.source;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.JMFApiServiceFactory;
import org.belsaria.pashanhu.topic.data.model.Project;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.data.source.local.TopicLocalDataSource;
import org.belsaria.pashanhu.topic.data.source.remote.TopicApiService;
import org.belsaria.pashanhu.topic.data.source.remote.TopicRemoteDataSource;

public class TopicRepository {

    /**
     * Built on the first getInstance call and returned by every later call.
     */
    private static TopicRepository mInstance = null;

    private final TopicRemoteDataSource remoteDataSource;
    private final TopicLocalDataSource localDataSource;

    public TopicRepository(TopicRemoteDataSource remoteDataSource, TopicLocalDataSource localDataSource) {
        this.remoteDataSource = remoteDataSource;
        this.localDataSource = localDataSource;
    }

    public static TopicRepository getInstance() {
        if (mInstance == null) {
            // The factory builds the API service against the environment's API domain, and that
            // service backs the remote source of the shared instance.
            TopicApiService topicApiService = (new JMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme())).create(TopicApiService.class);
            mInstance = new TopicRepository(new TopicRemoteDataSource(topicApiService), new TopicLocalDataSource());
        }
        return mInstance;
    }

    public Observable<List<Topic>> getTopicList(boolean useLocalCache) {
        // Nothing is requested until subscription. The Single becomes an Observable so it can be
        // concatenated with the cache stream.
        Observable<List<Topic>> remote = getAndSaveHomeTimeline().toObservable();
        Observable<List<Topic>> local;

        if (useLocalCache) {
            local = localDataSource.getTopicList();
            // concat subscribes to the network only after the cache stream completes, so cached
            // topics come first. The filter drops empty lists, so a missing cache (an empty list)
            // or an empty network result emits nothing. Without the cache flag no filter applies.
            remote = Observable.concat(local, remote)
                    .filter(topics -> !topics.isEmpty());
        }
        return remote;
    }

    public Single<List<Topic>> getTopicList(long topicId) {
        return remoteDataSource.getTopicList(topicId);
    }

    /**
     * The cache is written inside map, so it is written only when a list arrives, and before
     * subscribers see that list.
     */
    private Single<List<Topic>> getAndSaveHomeTimeline() {
        return remoteDataSource.getTopicList(0)
            .map(list -> {
                localDataSource.cacheTopics(list);

                return list;
            });
    }

    public Observable<Boolean> likeTopic(@NonNull long topicId) {
        return remoteDataSource.likeTopic(topicId);
    }


    public Observable<APIResult> comment(String topic_id, String content, String reply_to) {
        return remoteDataSource.comment(topic_id, content, reply_to);
    }


    public Observable<APIResult> uploadFile(String path) {
        return remoteDataSource.uploadFile(path);
    }

    public Observable<APIResult> publishPost(String topicTitle, String topic_content, String processedTopicAttachment, String owner_type, String owner_id) {
        return remoteDataSource.publishPost(topicTitle, topic_content, processedTopicAttachment, owner_type, owner_id);
    }

    public Observable<List<Project>> relatedProjects() {
        // zip waits for one list from each request and fails if either request fails. The
        // LinkedHashSet keeps own projects first and drops later equal ones: own [A, B] and
        // following [B, C] give [A, B, C]. A null list is skipped.
        return Observable.zip(remoteDataSource.myProjects(), remoteDataSource.followingProjects(), (projects, followingProjects) -> {
            LinkedHashSet<Project> set = new LinkedHashSet<>();
            if (projects != null) {
                set.addAll(projects);
            }
            if (followingProjects != null) {
                set.addAll(followingProjects);
            }
            return new ArrayList<>(set);
        });
    }

    public Single<Project> getProject(int projectId) {
        return remoteDataSource.getProject(projectId);
    }
}
