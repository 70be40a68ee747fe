/*
 * Package-private presenter contract, typed by its view, with attach and detach hooks.
 */
package org.belsaria.pashanhu.common.framework;

/**
 * interface for presenter.
 */
interface Presenter<V extends BaseView> {

    void attach();

    void detach();
}
