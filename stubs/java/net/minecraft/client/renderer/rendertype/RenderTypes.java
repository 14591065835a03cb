// Stand-in for the game's net.minecraft.client.renderer.rendertype.RenderTypes, written from what this mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    public static RenderType entityCutout(Identifier texture) {
        return new RenderType();
    }
}
