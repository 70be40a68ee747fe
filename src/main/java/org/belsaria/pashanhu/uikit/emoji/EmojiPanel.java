/*
 * Builds the page as a vertical stack of horizontal rows, with every row and every cell given
 * equal weight so the grid fills the panel. setEmojis throws away and rebuilds all cells on each
 * call. Because the click lambdas read mListener when clicked, the listener may be set before or
 * after the emojis.
 */
package org.belsaria.pashanhu.uikit.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One page of the emoji keyboard: the page's symbols in rows of seven cells. A click on a symbol
 * reports its text, a click on the delete key "⌫" reports a delete, and empty padding cells do
 * nothing.
 */
public class EmojiPanel extends LinearLayout {
    private static final int COLUMNS = 7;
    private static final String DELETE = "⌫";

    private OnEmojiClickListener mListener;

    public EmojiPanel(Context context) {
        this(context, null);
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEmojis(List<String> emojis) {
        removeAllViews();
        LinearLayout row = null;
        // A new row starts at every seventh index. Cells in a row share only that row's width, so
        // 16 entries give rows of 7, 7 and 2, and the last two cells each take half a row unless
        // empty padding strings fill it out.
        for (int i = 0; i < emojis.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // Height 0 with weight 1 splits the panel's height equally among however many rows
                // were made.
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            final String text = emojis.get(i);
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            cell.setText(text);
            // Null or empty entries become blank padding cells with no click listener.
            if (!TextUtils.isEmpty(text)) {
                cell.setOnClickListener(v -> {
                    if (mListener == null) {
                        return;
                    }
                    if (DELETE.equals(text)) {
                        mListener.onDelete();
                    } else {
                        mListener.onEmoji(text);
                    }
                });
            }
            // row is never null here, because index 0 always opens the first row.
            row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        mListener = listener;
    }
}
