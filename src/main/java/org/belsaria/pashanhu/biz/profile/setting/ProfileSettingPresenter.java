/*
 * Drives the profile settings screen. refreshProfile shows the logged-in user's stored profile at
 * once, then shows it again with the copy fetched by user name. uploadAvatar uploads an image,
 * shows the returned URL and saves it as the avatar. Both requests go into one
 * CompositeDisposable, which detachView disposes before the view is detached, so replies that
 * arrive later no longer reach the view.
 */
package org.belsaria.pashanhu.biz.profile.setting;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.common.api.APIResult;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.data.model.UserProfile;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class ProfileSettingPresenter extends BasePresenter<ProfileSettingView> {
    /**
     * Fetched once from the service hub when the presenter is created; refreshProfile reads the
     * current user through it.
     */
    private LoginComponentService mLoginService = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    protected ProfileSettingPresenter() {
    }

    public void refreshProfile() {
        // The stored profile fills the screen before the network reply arrives, and its user name
        // keys the fetch.
        UserProfile userProfile = mLoginService.getCurrentUser().getProfile();
        getMvpView().show(userProfile);

        Disposable d = JMFApi.profile(userProfile.getUserName()).subscribe(new Consumer<UserProfile>() {
            @Override
            public void accept(UserProfile userProfile) throws Exception {
                getMvpView().show(userProfile);
            }
        }, new ExceptionAction());
        mCompositeDisposable.add(d);
    }

    public void uploadAvatar(String img) {

        getMvpView().showLoading("上传头像...");

        Disposable d = JMFApi.uploadFile(img).flatMap(new Function<APIResult, ObservableSource<APIResult>>() {
            @Override
            public ObservableSource<APIResult> apply(@NonNull APIResult result) throws Exception {
                // The upload reply's data is a JSON string whose url field becomes the avatar. It
                // is shown before the edit request is sent, so the screen changes even if saving
                // then fails.
                JSONObject data = JSON.parseObject(result.getData());
                String avatar = data.getString("url");
                getMvpView().showAvatar(avatar);
                JSONObject obj = new JSONObject();
                obj.put("avatar", avatar);
                return JMFApi.editProfile(obj);
            }
        }).doFinally(new Action() {
            // doFinally runs on success, error or disposal, so the loading message shown above is
            // hidden however the chain ends.
            @Override
            public void run() throws Exception {
                getMvpView().hideLoading();
            }
        }).subscribe(new Consumer<APIResult>() {
            @Override
            public void accept(APIResult result) throws Exception {

            }
        }, new ExceptionAction() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                super.accept(throwable);
            }
        });

        mCompositeDisposable.add(d);
    }

    @Override
    public void detachView() {
        // A disposed CompositeDisposable stays disposed and disposes anything added to it later,
        // so requests made after detaching are cancelled at once.
        mCompositeDisposable.dispose();
        super.detachView();
    }

}
