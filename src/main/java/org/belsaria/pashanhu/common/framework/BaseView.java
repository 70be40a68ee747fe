/*
 * Contract for views that display a message tagged with an integer code.
 */
package org.belsaria.pashanhu.common.framework;

public interface BaseView {

    void showMsg(int code, String msg);

}
