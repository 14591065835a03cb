// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents, written from what this mod calls.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> MODIFY = new HashMap<>();

    /** One event per tab; the host fires it after the tab's own items, with the same output. */
    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return MODIFY.computeIfAbsent(tab, key -> new Event<>(listeners -> output -> listeners.forEach(l -> l.modifyOutput(output))));
    }

    public interface ModifyOutput {
        void modifyOutput(CreativeModeTab.Output output);
    }
}
