// Stand-in for the game's com.mojang.blaze3d.platform.Lighting, written from what this mod calls. Lights nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public void setupFor(Entry entry) {
    }

    public enum Entry {
        PLAYER_SKIN
    }
}
