/*
 * One shared instance of LinkMovementMethod, returned by getInstance. Touches go to the platform
 * class, and any exception it throws ends the event instead of propagating.
 */
package org.belsaria.pashanhu.common.widget;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that swallows the exceptions a touch on some spans can throw, instead of
 * crashing.
 */
public class HackyMovementMethod extends LinkMovementMethod {
    private static HackyMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new HackyMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            // Returning true marks the touch as consumed, so a failed span touch is dropped rather
            // than passed on to other handlers.
            return true;
        }
    }
}
