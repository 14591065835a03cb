// Stand-in for the game's net.minecraft.client.gui.Gui, written from what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Holds the open screen. */
public final class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** The old screen is told it was removed; the new one is laid out at the window's size. */
    public void setScreen(Screen next) {
        if (screen != null && screen != next) screen.removed();
        screen = next;
        Window window = minecraft.getWindow();
        if (next != null) next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
