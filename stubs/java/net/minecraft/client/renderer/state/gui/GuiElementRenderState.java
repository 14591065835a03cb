// Stand-in for the game's net.minecraft.client.renderer.state.gui.GuiElementRenderState, written from what this mod calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer buffer);
}
