package org.belsaria.pashanhu.api.core;

import java.util.Map;

/**
 * Delegator to fetch token & other header params.
 */
public interface AuthDataDelegator {
    String getApiDomain();
    String getToken();
    String getBeaconId();
    /**
     * Receives the full Set-Cookie value whenever it contains beacon_id=.
     */
    void updateBeaconId(String beaconId);
    Map<String, String> getExtraHeaders();
}
