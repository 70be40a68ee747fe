/*
 * Forwards an event id, its string properties and the numeric value du to Umeng's onEventValue,
 * using the application context from Globals.
 */
package org.belsaria.pashanhu.common.analysis;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.belsaria.pashanhu.Globals;

public class UmengHelper {
    public static void track(String eventId, Map<String, String> properties, int du) {
        MobclickAgent.onEventValue(Globals.getApplication(), eventId, properties, du);
    }
}
