/*
 * Extends the RichEditor web-view editor so that its touch gestures are not taken over by
 * scrolling parents, and adds helpers for injecting CSS and inserting images with a fixed second
 * argument.
 */
package org.belsaria.pashanhu.biz.publish.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.wasabeef.richeditor.RichEditor;

public class TouchRichEditor extends RichEditor {
    public static final String TAG = "TouchRichEditor";

    public TouchRichEditor(Context context) {
        super(context);
    }

    public TouchRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks every ancestor view not to intercept the rest of this gesture, so an enclosing
        // scroll container cannot take over drags meant for the editor.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

    public void addCSS(String css) {
        // Builds a self-invoking script that creates a style element holding the given CSS and
        // appends it to the document head, then runs it through exec.
        String jsCSSImport = "(function() {" +
                "    var head  = document.getElementsByTagName(\"head\")[0];" +
                "    var style  = document.createElement(\"style\");" +
                "    style.innerHTML = '" + css + "';" +
                "    head.appendChild(style);" +
                "}) ();";
        String js = "javascript:" + jsCSSImport;
        exec(js);
    }

    public void insertImage(String image) {
        // Always passes the fixed string as the second argument, which is the alt text in
        // RichEditor's insertImage.
        super.insertImage(image, "XG_IMG");
    }
}
