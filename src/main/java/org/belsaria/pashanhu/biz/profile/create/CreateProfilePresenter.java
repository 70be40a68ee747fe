/*
 * Submits profile edits to the server, uploading a compressed avatar first when a readable avatar
 * file is given, and reports progress and success to a CreateProfileView. updateProfile builds one
 * of two request chains. It wraps the chosen chain so loading hides when the chain ends, and it
 * tracks the subscription in a shared CompositeDisposable. detachView clears that container before
 * detaching, which disposes any pending submit.
 */
package org.belsaria.pashanhu.biz.profile.create;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;

public class CreateProfilePresenter extends BasePresenter<CreateProfileView> {

    /**
     * Collects the subscription of every submit started by updateProfile, so detachView can
     * dispose them together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void detachView() {
        // clear disposes pending requests but leaves the container usable for later submits. It
        // runs while the view is still attached, so doFinally can still hide the loading dialog.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        super.detachView();
    }

    public void updateProfile(String avatarPath, final String nickName, final String email) {
        // Loading is shown before any checks. getMvpView() must return the attached view, so this
        // method may only be called while a view is attached.
        getMvpView().showLoading();
        Observable<APIResult> action;
        // Both conditions must hold for the upload path. A null path, an empty path or a deleted
        // file sends only the nickname and email.
        if (!TextUtils.isEmpty(avatarPath) && new File(avatarPath).exists()) {
            // compress and upload the avatar first, then submit its url with the profile
            File result;
            try {
                // Compression runs synchronously on the calling thread, with a maximum width of
                // 1400 and quality 90. It writes a new file and leaves the original untouched.
                result = new Compressor(Globals.getApplication())
                        .setMaxWidth(1400)
                        .setQuality(90)
                        .compressToFile(new File(avatarPath));
            } catch (IOException e) {
                // An avatar that cannot be compressed is sent as it is.
                result = new File(avatarPath);
            }
            // The upload result's data is parsed as a JSON object, and its "url" string becomes
            // the "avatar" parameter of the profile edit. If parsing throws, the chain fails and
            // the error reaches the ExceptionAction below.
            action = JMFApi.uploadFile(result.getAbsolutePath()).flatMap(new Function<APIResult, ObservableSource<APIResult>>() {
                @Override
                public ObservableSource<APIResult> apply(@NonNull final APIResult apiResult) throws Exception {
                    String url = JSON.parseObject(apiResult.getData()).getString("url");
                    JSONObject params = new JSONObject();
                    params.put("avatar", url);
                    params.put("nickName", nickName);
                    params.put("email", email);
                    return JMFApi.editProfile(params);
                }
            });
        } else {
            // No "avatar" key is sent on this path.
            JSONObject params = new JSONObject();
            params.put("nickName", nickName);
            params.put("email", email);
            action = JMFApi.editProfile(params);
        }
        // doFinally runs after success, after error and after disposal, so the dialog hides in
        // each case. Errors go to ExceptionAction rather than to the view's showError.
        Disposable d = action.doFinally(new Action() {
            @Override
            public void run() throws Exception {
                getMvpView().hideLoading();
            }
        }).subscribe(new Consumer<APIResult>() {
            @Override
            public void accept(@NonNull final APIResult result) throws Exception {
                // Success passes a null url, which the activity treats as "go home".
                getMvpView().redirect(null);
            }
        }, new ExceptionAction(Globals.getApplication()));
        mCompositeDisposable.add(d);
    }

}
