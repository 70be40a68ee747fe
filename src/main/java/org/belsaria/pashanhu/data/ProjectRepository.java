/*
 * Wraps project API calls, each building a JSON parameter object holding the project id; detail()
 * unwraps the result to its Project, while star() sends a follow request with type project and
 * passes the raw JSON reply through.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.model.Project;

public class ProjectRepository {

    public static Observable<Project> detail(int id) {
        JSONObject params = new JSONObject();
        params.put("id", id);

        return JMFApi.project().detail(params).map(projectDetailResult -> projectDetailResult.detail);
    }

    public static Observable<JSONObject> star(int id) {
        JSONObject params = new JSONObject();
        params.put("id", id);
        params.put("type", "project");
        return JMFApi.project().follow(params);
    }

}
