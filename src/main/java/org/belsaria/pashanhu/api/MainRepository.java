package org.belsaria.pashanhu.api;

import io.reactivex.Observable;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.JMFApiServiceFactory;
import org.belsaria.pashanhu.message.data.MessageRepository;

public class MainRepository {

    private MainRemoteDataSource remoteRepository;
    private volatile static MainRepository mInstance = null;

    private MainRepository(MainRemoteDataSource remoteRepository) {
        this.remoteRepository = remoteRepository;
    }

    /**
     * Builds one shared instance lazily with double-checked locking. The volatile field makes
     * other threads see it only after it is fully constructed.
     */
    public static MainRepository getInstance() {
        if (mInstance == null) {
            // The monitor is MessageRepository.class, so this block shares a lock with anything
            // else synchronized on that class.
            synchronized (MessageRepository.class) {
                if (mInstance == null) {
                    MainApiService mainApiService = new JMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme()).create(MainApiService.class);
                    MainRemoteDataSource repository = new MainRemoteDataSource(mainApiService);
                    mInstance = new MainRepository(repository);
                }
            }

        }

        return mInstance;
    }

    public Observable checkH5Update(String version) {
        return remoteRepository.checkH5Update(version);
    }

    public Observable<VersionInfo> getVersionInfo() {
        return remoteRepository.getVersionInfo();
    }
}
