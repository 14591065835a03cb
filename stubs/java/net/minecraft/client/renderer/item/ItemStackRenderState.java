// Stand-in for the game's net.minecraft.client.renderer.item.ItemStackRenderState, written from what this mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemStack stack = ItemStack.EMPTY;
    public ItemDisplayContext displayContext;

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /**
     * Ignores overlay and outline and hands over the stack itself rather than drawing resolved
     * model layers.
     */
    public void submit(PoseStack poses, SubmitNodeCollector queue, int light, int overlay, int outline) {
        if (!isEmpty()) queue.submitItem(poses, stack, displayContext, light);
    }
}
