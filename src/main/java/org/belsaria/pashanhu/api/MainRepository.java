/*
 * Process-wide facade over MainRemoteDataSource. getInstance builds the data source lazily from
 * one JMFApiServiceFactory pointed at the API domain. Most methods return the remote observables
 * unchanged, leaving thread choice to the caller. onMain supplies io/main scheduling, and logout
 * is the one call that subscribes by itself.
 */
package org.belsaria.pashanhu.api;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.JMFApiServiceFactory;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.data.ProjectFeed;
import org.belsaria.pashanhu.data.Topic;
import org.belsaria.pashanhu.data.UserProfile;
import org.belsaria.pashanhu.message.data.MessageRepository;

public class MainRepository {

    private MainRemoteDataSource remoteRepository;
    /**
     * volatile is required for the double-checked locking below, so that other threads never see a
     * partly built instance.
     */
    private volatile static MainRepository mInstance = null;

    private MainRepository(MainRemoteDataSource remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two racing threads from each creating an instance.
     */
    public static MainRepository getInstance() {
        if (mInstance == null) {
            synchronized (MessageRepository.class) {
                if (mInstance == null) {
                    // Both services come from the same factory, so they share the API base URL.
                    JMFApiServiceFactory factory = new JMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme());
                    MainRemoteDataSource repository = new MainRemoteDataSource(factory.create(MainApiService.class), factory.create(JMFApiService.class));
                    mInstance = new MainRepository(repository);
                }
            }

        }

        return mInstance;
    }

    /**
     * Returns a raw Observable that emits the update map from the data source.
     */
    public Observable checkH5Update(String version) {
        return remoteRepository.checkH5Update(version);
    }

    public Observable<VersionInfo> getVersionInfo() {
        return remoteRepository.getVersionInfo();
    }

    /**
     * The older screens subscribe without choosing threads: the calls they make through JMFApi
     * run on io and answer on the main thread.
     */
    public static <T> Observable<T> onMain(Observable<T> observable) {
        // subscribeOn puts the network work on io, and observeOn delivers results on the main
        // thread, where callbacks may touch views.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OAuthToken> auth(String username, String password) {
        return remoteRepository.auth(username, password);
    }

    public Observable<OAuthToken> register(String cookies, String username, String mobile, String password) {
        return remoteRepository.register(cookies, username, mobile, password);
    }

    public Observable<OAuthToken> refresh(String refreshToken) {
        return remoteRepository.refresh(refreshToken);
    }

    /**
     * Ends the server session, then drops the stored one (and the WebView cookies).
     */
    public void logout() {
        // The session is cleared on success and on error alike, so the local logout completes even
        // when the server call fails. The method returns void, so callers cannot tell which path
        // ran.
        onMain(remoteRepository.logout()).subscribe(result -> AppConfig.getOAuth().clear(),
            throwable -> {
                Log.w("MainRepository", "logout: " + throwable.getMessage());
                AppConfig.getOAuth().clear();
            });
    }

    public Observable<UserProfile> profile(String username) {
        return remoteRepository.profile(username);
    }

    public Observable<APIResult> changePassword(String originPassword, String newPassword) {
        return remoteRepository.changePassword(originPassword, newPassword);
    }

    public Observable<List<Topic>> topics(long lastTopicId, String type) {
        return remoteRepository.topics(lastTopicId, type);
    }

    public Observable<ProjectFeed> getFeeds(long lastProjectOffset, long lastActivityOffset, long lastTopicOffset) {
        return remoteRepository.getFeeds(lastProjectOffset, lastActivityOffset, lastTopicOffset);
    }

    public Observable<APIResult> publishMoment(String html, String attachments) {
        return remoteRepository.publishMoment(html, attachments);
    }
}
