/*
 * Wraps two user API calls, each building a one-key JSON parameter object: honors() looks up a
 * user's honors by username, and acceptHonorCertificate() sends the id under honorUserId and
 * returns the raw JSON reply.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.List;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.model.Honor;

public class UserRepository {

    public static Observable<List<Honor>> honors(String username) {
        JSONObject params = new JSONObject();
        params.put("username", username);
        return JMFApi.user().honors(params);
    }

    public static Observable<JSONObject> acceptHonorCertificate(int honorId) {
        JSONObject params = new JSONObject();
        params.put("honorUserId", honorId);
        return JMFApi.user().acceptHonorCertificate(params);
    }
}
