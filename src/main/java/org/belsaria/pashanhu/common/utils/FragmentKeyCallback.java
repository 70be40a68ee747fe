/*
 * Lets a fragment receive the host's key-down events.
 */
package org.belsaria.pashanhu.common.utils;

import android.view.KeyEvent;

public interface FragmentKeyCallback {
    /**
     * The boolean result tells the caller whether the event was handled.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
