// Stand-in for the game's net.minecraft.util.FormattedCharSequence, written from what this mod calls.
package net.minecraft.util;

/** One line of text laid out for drawing; the stand-in keeps it as plain text. */
public record FormattedCharSequence(String text) {
}
