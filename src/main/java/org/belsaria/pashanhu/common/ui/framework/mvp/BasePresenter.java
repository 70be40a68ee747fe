package org.belsaria.pashanhu.common.ui.framework.mvp;

/**
 * Base class for presenters: holds the view between attachView and detachView.
 */
public class BasePresenter<V extends BaseView> {

    private V mMvpView;

    public void attachView(V mvpView) {
        mMvpView = mvpView;
    }

    public void detachView() {
        mMvpView = null;
    }

    public V getMvpView() {
        return mMvpView;
    }
}
