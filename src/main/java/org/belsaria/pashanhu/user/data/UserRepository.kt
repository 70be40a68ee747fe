/*
 * Exposes user operations through a lazily created singleton and converts each remote Single into
 * a Flowable. Holder builds the Retrofit service against the configured API domain and wires it
 * into the repository the first time getInstance is called. Honors are fetched through JMFApi
 * instead of the remote data source.
 */
package org.belsaria.pashanhu.user.data

import com.alibaba.fastjson.JSONObject
import io.reactivex.Flowable
import io.reactivex.Observable
import org.belsaria.pashanhu.JMFEnvironment
import org.belsaria.pashanhu.api.JMFApi
import org.belsaria.pashanhu.api.model.Honor
import org.belsaria.pashanhu.common.api.APIResult
import org.belsaria.pashanhu.common.api.JMFApiServiceFactory
import org.belsaria.pashanhu.common.data.model.UserProfile

class UserRepository private constructor(private val remoteDataSource: UserRemoteDataSource, private val localDataSource: UserLocalDataSource) {

    fun getUserProfile(userName: String): Flowable<UserProfile> {
        return remoteDataSource.getUserProfile(userName).toFlowable()
    }

    fun uploadFile(filePath: String): Flowable<APIResult> {
        return remoteDataSource.uploadFile(filePath).toFlowable()
    }

    fun updateProfile(params: JSONObject): Flowable<APIResult> {
        return remoteDataSource.updateProfile(params).toFlowable()
    }

    fun honors(userName: String?): Observable<List<Honor>> {
        val params = JSONObject()
        // userName may be null; it goes into params unchanged.
        params["username"] = userName
        return JMFApi.user().honors(params)
    }

    private object Holder {
        /**
         * The !! makes Holder initialization throw if the factory returns null.
         */
        val userApiService: UserApiService = JMFApiServiceFactory(JMFEnvironment.getApiDomainWithScheme()).create(UserApiService::class.java)!!
        val instance: UserRepository = UserRepository(UserRemoteDataSource(userApiService), UserLocalDataSource())
    }

    companion object {
        /**
         * The JVM initializes the nested object only on first access, so the singleton is built
         * once and only when needed.
         */
        fun getInstance(): UserRepository = Holder.instance
    }
}
