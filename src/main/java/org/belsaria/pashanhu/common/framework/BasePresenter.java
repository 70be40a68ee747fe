package org.belsaria.pashanhu.common.framework;

/**
 * Presenter bound to its view for its whole life; subclasses start and stop their work in
 * attach() and detach().
 */
public abstract class BasePresenter<V extends BaseView> implements Presenter<V> {

    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }
}
