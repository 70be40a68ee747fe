/*
 * A text view that renders HTML and replaces tokens of the form [::digits::] with inline emoji
 * images. The String setText parses the HTML and swaps link spans for underline-free copies. It
 * then lays an image span over each token, looking up the drawable in the shared pool by the
 * token's full text.
 */
package org.belsaria.pashanhu.uikit.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belsaria.pashanhu.uikit.R;

public class EmojiTextView extends AppCompatTextView {

    private static final String PATTERN = "\\[::[0-9]+::\\]";
    private Context mContext;
    private Pattern mPattern;

    public EmojiTextView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mPattern = Pattern.compile(PATTERN);
        EmojiPool.init(getContext());
    }

    /**
     * This overloads TextView's setText rather than overriding it, so only calls made with a
     * String argument come here.
     */
    public void setText(String text) {
        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(text));
        Spannable processedText = removeUnderlines(spannedText);

        // Matching runs on processedText while spans go on a copy of it. Both hold the same
        // characters, so match offsets carry over.
        Matcher matcher = mPattern.matcher(processedText);
        SpannableStringBuilder builder = new SpannableStringBuilder(processedText);

        // Check all occurrences
        while (matcher.find()) {
            String word = matcher.group();
            Drawable drawable;
            try {
                int startPos = word.indexOf("[::") + "[::".length(), endPos = word.lastIndexOf("::]");
                int i = Integer.valueOf(word.substring(startPos, endPos)) - 1;
                // The pool is searched by the whole token, such as [::12::]. A token the pool
                // lacks, or digits too large for an int, ends in the catch and shows emoji_1.
                drawable = ContextCompat.getDrawable(mContext, EmojiPool.obtainEmoji(word).drawableRes);
            } catch (Exception e) {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.emoji_1);
            }

            // Makes the image a textSize square resting on the line bottom. With line height 60
            // and text size 48, the bounds run from 0,12 to 48,60.
            drawable.setBounds(0, (getLineHeight() - (int) getTextSize()), (int) getTextSize(), getLineHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The span covers the token's characters, so the image is drawn in their place while
            // the underlying text still holds the token.
            builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        super.setText(builder);
    }

    /**
     * Changes the given Spannable in place and returns it. Each link keeps its URL and range, but
     * its flags are reset to 0.
     */
    private Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }

        return p_Text;
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String p_Url) {
            super(p_Url);
        }

        @Override
        public void updateDrawState(TextPaint p_DrawState) {
            super.updateDrawState(p_DrawState);
            p_DrawState.setUnderlineText(false);
        }
    }
}
