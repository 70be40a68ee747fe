/*
 * Contract for handing a key press, as its key code and event, to a fragment, which answers with a
 * boolean.
 */
package org.belsaria.pashanhu.common.utils;

import android.view.KeyEvent;

public interface FragmentKeyActionCallback {
    public boolean onKeyDown(int keyCode, KeyEvent event);

}
