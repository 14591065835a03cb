// Stand-in for the game's net.minecraft.client.gui.narration.NarrationElementOutput, written from what this mod calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
