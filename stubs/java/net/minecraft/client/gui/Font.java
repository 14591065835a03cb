// Stand-in for the game's net.minecraft.client.gui.Font, written from what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width measure: every character is 6 units wide, lines are 9 high. */
public final class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * CHAR_WIDTH; }
    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.clamp(width / CHAR_WIDTH, 0, text.length()));
    }

    /** Wraps at spaces (or inside a word longer than a line) so each line fits in the width. */
    public List<FormattedCharSequence> split(Component text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        String rest = text.getString();
        while (rest.length() > max) {
            int cut = rest.lastIndexOf(' ', max);
            if (cut <= 0) cut = max;
            lines.add(new FormattedCharSequence(rest.substring(0, cut)));
            rest = rest.substring(cut).stripLeading();
        }
        lines.add(new FormattedCharSequence(rest));
        return lines;
    }
}
