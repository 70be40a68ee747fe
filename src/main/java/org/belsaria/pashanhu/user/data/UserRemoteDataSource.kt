/*
 * Wraps UserApiService calls and passes each raw Retrofit Response through one shared
 * preprocessing function, mapped onto every returned Single. That function throws an APIException
 * when the body is missing or reports failure, so errors reach subscribers as onError instead of
 * as values. getUserProfile then parses the result's data into a UserProfile with fastjson.
 */
package org.belsaria.pashanhu.user.data

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import io.reactivex.Single
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.belsaria.pashanhu.common.api.APIError
import org.belsaria.pashanhu.common.api.APIException
import org.belsaria.pashanhu.common.api.APIResult
import org.belsaria.pashanhu.common.data.model.UserProfile
import retrofit2.Response

class UserRemoteDataSource(private val userApiService: UserApiService) {

    /**
     * With no body, the APIException carries the HTTP code and message. With an unsuccessful body,
     * an invalid access-token code gets a fixed login prompt, and any other failure code rethrows
     * the body's own exception.
     */
    private var preprocessFunction: (Response<APIResult>) -> APIResult = { response ->
        if (response.body() == null) {
            throw APIException(response.code(), response.message())
        } else {
            if (!response.body()!!.isSuccessful) {
                val code = response.body()!!.code

                if (APIError.isAccessTokenInvalid(code)) {
                    throw APIException(code, "请先登录")
                } else {
                    throw response.body()!!.exception
                }
            } else {
                val apiResult = response.body()!!

                // The Set-Cookie header is copied onto the result only when it is present.
                if (response.headers().names().contains("Set-Cookie")) {
                    apiResult.setCookie(response.headers()["Set-Cookie"])
                }

                apiResult
            }
        }
    }

    fun getUserProfile(userName: String): Single<UserProfile> {
        return userApiService.userProfile(userName).map(preprocessFunction)
            .map { resp ->
                JSON.parseObject(resp.data, UserProfile::class.java)
            }
    }

    fun uploadFile(filePath: String): Single<APIResult> {
        val file = File(filePath)
        // create RequestBody instance from file
        val requestFile = RequestBody.create(MediaType.parse("*/*"), file)

        // The part is sent under the form field "obj", with the file's own name as its filename.
        val body = MultipartBody.Part.createFormData("obj", file.name, requestFile)

        return userApiService.uploadFile(body)
            .map(preprocessFunction)
    }

    fun updateProfile(params: JSONObject): Single<APIResult> {
        return userApiService.updateProfile(params)
            .map(preprocessFunction)
    }

}
