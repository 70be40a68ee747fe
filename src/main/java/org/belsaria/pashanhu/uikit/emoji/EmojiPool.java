/*
 * A process-wide cache of emoji entries, built once from two parallel resource arrays and searched
 * by text.
 */
package org.belsaria.pashanhu.uikit.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.uikit.R;

public class EmojiPool {
    private static List<Emoji> emojis;

    public static void init(Context context) {
        // Rebuilds only when unset or empty. Entry i pairs drawable id i with text i, so the text
        // array must be at least as long as the drawable array. A missing id becomes 0.
        if (emojis == null || emojis.size() == 0) {
            TypedArray drawableArray = context.getResources().obtainTypedArray(R.array.uikit_emojis);
            String[] textArray = context.getResources().getStringArray(R.array.uikit_emojis_text);

            emojis = new ArrayList<>(drawableArray.length());
            for (int i = 0; i < drawableArray.length(); i++) {
                Emoji item = new Emoji(drawableArray.getResourceId(i, 0), textArray[i]);
                emojis.add(item);
            }
            drawableArray.recycle();
        }
    }

    /**
     * Returns null, after logging an error, if init has not run.
     */
    public static List<Emoji> getEmojis() {
        if (emojis == null) {
            Log.e("EmojiPool", "Emojis have not been initialized");
        }
        return emojis;
    }

    /**
     * Linear search for an exact text match that returns null when none is found. init must have
     * run first, since the list is iterated directly.
     */
    public static Emoji obtainEmoji(String text) {
        for (Emoji emoji : emojis) {
            if (emoji.text.equals(text)) {
                return emoji;
            }
        }
        return null;
    }

}
