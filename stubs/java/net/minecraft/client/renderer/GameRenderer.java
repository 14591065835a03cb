// Stand-in for the game's net.minecraft.client.renderer.GameRenderer, written from what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;

public class GameRenderer {
    private final Lighting lighting = new Lighting();

    public Lighting lighting() {
        return lighting;
    }
}
