// Stand-in for the wasabeef RichEditor widget (not served by any registry here): a WebView that
// shows one contenteditable page written inline below. The HTML is kept in Java (setHtml,
// insertImage, and every edit the page reports back through a JavaScript interface), so getHtml()
// answers without the page; font, colour, height, padding and placeholder are applied to the page
// as CSS. Scripts sent before the page has loaded wait until it has.
package jp.wasabeef.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own inline page and a Java copy of the HTML, so calls reach the page only as the short
 * scripts built here, and getHtml() reads the Java copy; edits typed on the page update that copy
 * through RichEditorBridge.
 */
public class RichEditor extends WebView {
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">"
            + "<style>#editor{outline:none;word-wrap:break-word}"
            + "#editor:empty:before{content:attr(placeholder);color:#999999}</style>"
            + "<style id=\"re-style\"></style></head>"
            + "<body style=\"margin:0\"><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var editor=document.getElementById('editor');"
            + "function report(){RichEditorBridge.onHtml(editor.innerHTML);}"
            + "editor.addEventListener('input',report);"
            + "function setStyle(css){document.getElementById('re-style').innerHTML=css;}"
            + "function insertHtml(html){editor.focus();document.execCommand('insertHTML',false,html);report();}"
            + "</script></body></html>";

    private boolean loaded;
    private List<String> pending;
    private String contents;
    private int fontSize;
    private Integer fontColor;
    private int editorHeight;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                if (pending != null) {
                    for (String script : pending) {
                        evaluateJavascript(script, null);
                    }
                    pending.clear();
                }
            }
        });
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "utf-8", null);
    }

    /** The edited HTML, or null while nothing has been written. */
    public String getHtml() {
        return contents;
    }

    public void setHtml(String html) {
        // null or empty HTML leaves getHtml() returning null in this stub, whereas the library
        // keeps "" after setHtml(null) or setHtml("").
        contents = html == null || html.isEmpty() ? null : html;
        exec("editor.innerHTML=" + JSONObject.quote(html == null ? "" : html) + ";");
    }

    public void setEditorFontSize(int px) {
        fontSize = px;
        applyStyle();
    }

    public void setEditorFontColor(int color) {
        fontColor = color;
        applyStyle();
    }

    public void setEditorHeight(int px) {
        editorHeight = px;
        applyStyle();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        applyStyle();
    }

    public void setPlaceholder(String placeholder) {
        exec("editor.setAttribute('placeholder'," + JSONObject.quote(placeholder) + ");");
    }

    public void focusEditor() {
        requestFocus();
        exec("editor.focus();");
    }

    /** Inserts an image at the caret on the page; the Java copy gets it at the end. */
    public void insertImage(String url, String alt) {
        String img = "<img src=\"" + url + "\" alt=\"" + alt + "\" />";
        contents = contents == null ? img : contents + img;
        exec("insertHtml(" + JSONObject.quote(img) + ");");
    }

    protected void exec(String trigger) {
        String script = trigger.startsWith("javascript:") ? trigger.substring("javascript:".length()) : trigger;
        if (loaded) {
            evaluateJavascript(script, null);
        } else {
            if (pending == null) {
                pending = new ArrayList<>();
            }
            pending.add(script);
        }
    }

    private void applyStyle() {
        StringBuilder css = new StringBuilder("#editor{");
        if (fontSize > 0) {
            css.append("font-size:").append(fontSize).append("px;");
        }
        if (fontColor != null) {
            css.append(String.format("color:#%06X;", fontColor & 0xFFFFFF));
        }
        if (editorHeight > 0) {
            css.append("min-height:").append(editorHeight).append("px;");
        }
        css.append("padding:").append(paddingTop).append("px ").append(paddingRight).append("px ")
                .append(paddingBottom).append("px ").append(paddingLeft).append("px;}");
        exec("setStyle(" + JSONObject.quote(css.toString()) + ");");
    }

    /** The page reports every edit here (on a WebView thread). */
    private class Bridge {
        @JavascriptInterface
        public void onHtml(final String html) {
            post(new Runnable() {
                @Override
                public void run() {
                    contents = html == null || html.isEmpty() ? null : html;
                }
            });
        }
    }
}
