// Stand-in for the game's net.minecraft.client.renderer.item.ItemModelResolver, written from what this mod calls.
// Resolves no model: the state keeps the stack and display context.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level, Object owner, int seed) {
        state.stack = stack;
        state.displayContext = context;
    }
}
