/*
 * Rich text WebView editor that stops scrolling parents from taking its touch gestures, can inject
 * a CSS rule into the editor page, and tags every image it inserts with the alt text XG_IMG so CSS
 * can target them.
 */
package org.belsaria.pashanhu.topic.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import jp.wasabeef.richeditor.RichEditor;

public class TouchRichEditor extends RichEditor {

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
        //阻止父容器拦截触摸事件

        requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(event);
    }

    public void addCSS(String css) {
        // css is pasted inside a single-quoted JavaScript string, so it must contain no single
        // quote or line break.
        String jsCSSImport = "(function() {" +
                "    var head  = document.getElementsByTagName(\"head\")[0];" +
                "    var style  = document.createElement(\"style\");" +
                "    style.innerHTML = '" + css + "';" +
                "    head.appendChild(style);" +
                "}) ();";

        exec("javascript:" + jsCSSImport);
    }

    public void insertImage(String url){
        super.insertImage(url, "XG_IMG");
    }
}
