/*
 * Declares EmojiPagerAdapter, a class with no fields or methods.
 */
package org.belsaria.pashanhu.uikit.emoji;

public class EmojiPagerAdapter {
}
