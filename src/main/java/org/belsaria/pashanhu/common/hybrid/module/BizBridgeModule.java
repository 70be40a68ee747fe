/*
 * Business actions exposed to web script; profileSetting routes to the settings page through Nav.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class BizBridgeModule extends JsBridgeModule {
    @JsApi
    public void profileSetting(JSBridgeRequest request) {
        Nav.from(request.getContext()).to("/app/setting.html");
    }

    /**
     * Registered under the dotted name demand.accept rather than its method name.
     */
    @JsApi(name = "demand.accept")
    public void demandAccept(JSBridgeRequest request) {
    }
}
