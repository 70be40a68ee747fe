/*
 * Callbacks for starting a page load and reporting its success or failure.
 */
package org.belsaria.pashanhu.common.hybrid.h5;

public interface PageLoadListener {
    void onSuccess(String data, Object view);
    void onFailure(String error, String content);
    void load();
}
