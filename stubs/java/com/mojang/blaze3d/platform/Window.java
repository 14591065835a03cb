// Stand-in for the game's com.mojang.blaze3d.platform.Window, written from what this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** The game window, measured in GUI units (GUI scale 1). The host holds keys down with setKeyDown. */
public final class Window {
    final Set<Integer> held = new HashSet<>();
    private final int width, height;

    public Window(int width, int height) { this.width = width; this.height = height; }

    public int getGuiScaledWidth() { return width; }
    public int getGuiScaledHeight() { return height; }
    public void setKeyDown(int key, boolean down) { if (down) held.add(key); else held.remove(key); }
}
