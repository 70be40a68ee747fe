/*
 * A callback for emoji panels that receives a chosen emoji's text or a delete press.
 */
package org.belsaria.pashanhu.uikit.emoji;

public interface OnEmojiClickListener {
    void onEmoji(String text);
    void onDelete();
}
