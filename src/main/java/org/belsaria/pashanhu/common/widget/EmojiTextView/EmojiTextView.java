package org.belsaria.pashanhu.common.widget.EmojiTextView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Same view as uikit's EmojiTextView, kept under the name older screens import.
 */
public class EmojiTextView extends org.belsaria.pashanhu.uikit.emoji.EmojiTextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
