/*
 * A fixed array of emoji strings written as Unicode escapes. Entries differ in char length, so
 * each must be handled as a whole string, never as a single char.
 */
package com.kossover.core.views.smallviews.emoji;

/**
 * Emoji offered as text stickers in the editor.
 */
public class EmojiData {

    public static final String[] emojisFromRaw = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83D\uDE18", "\uD83D\uDE09", "\uD83D\uDE1C", "\uD83D\uDE31",
            "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE34", "\uD83E\uDD14",
            "\uD83D\uDC4D", "\uD83D\uDC4C", "\uD83D\uDC4F", "\uD83D\uDE4F",
            "\u2764\uFE0F", "\uD83D\uDD25", "\u2B50", "\uD83C\uDF89",
            "\uD83C\uDFB5", "\uD83C\uDF1E", "\uD83C\uDF55", "\uD83D\uDCAF"
    };
}
