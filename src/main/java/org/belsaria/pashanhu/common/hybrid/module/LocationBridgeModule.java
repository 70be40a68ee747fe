/*
 * Opens an address picker dialog and, once a choice is made, returns its province, city and region
 * ids to web script as one JSON object.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import org.belsaria.pashanhu.common.widget.AddressPickerDialog;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class LocationBridgeModule extends JsBridgeModule {
    @JsApi
    public void chooseAddress(JSBridgeRequest request) {
        AddressPickerDialog addressPickerDialog = new AddressPickerDialog(request.getContext());
        addressPickerDialog.setResultCallback((provinceId, cityId, areaId) -> {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("province", provinceId);
            jsonObject.put("city", cityId);
            // The picker's area id is sent under the key region.
            jsonObject.put("region", areaId);
            JSBridgeResponse response = new JSBridgeResponse(jsonObject);
            request.getCallback().callback(response);
        });
        addressPickerDialog.show();
    }
}
