// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab, written from what this mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    public static CreativeModeTab.Builder builder() {
        return CreativeModeTab.builder();
    }
}
