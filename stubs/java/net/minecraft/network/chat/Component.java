// Stand-in for the game's net.minecraft.network.chat.Component, written from what this mod calls.
package net.minecraft.network.chat;

/** Plain text; the stand-in has no styles or translations. */
public record Component(String getString) {
    public static Component literal(String text) {
        return new Component(text);
    }
}
