/*
 * A plain pair linking a drawable resource id to the text that stands for one emoji.
 */
package org.belsaria.pashanhu.uikit.emoji;

import android.support.annotation.DrawableRes;

public class Emoji {
    @DrawableRes public int drawableRes;
    public String text;

    public Emoji(int drawableRes, String text) {
        this.drawableRes = drawableRes;
        this.text = text;
    }

}
