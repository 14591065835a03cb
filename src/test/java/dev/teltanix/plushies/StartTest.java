/*
 * Loads the mod's entry points and checks what they register. The block, item and block entity
 * type share one id and are the registry's own instances, and the skin component is registered
 * too. A renderer exists for the block entity. The creative tab holds the expected items in order,
 * and the functional blocks tab lists the plush first. Each play direction's payload types are
 * exactly the expected set, and that set matches the registered receivers.
 */
package dev.teltanix.plushies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.teltanix.plushies.network.PlushPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.Launcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J1: the entry points, loaded through fabric.mod.json, register everything. */
class StartTest {
    @Test
    void entryPointsRegisterTheModAndItsStudioTab() throws Exception {
        Launcher.load();
        // A single id, "plush", names the block, the item and the block entity type.
        var id = TeltanixPlushies.id("plush");
        assertSame(PlushRegistry.PLUSH, BuiltInRegistries.BLOCK.getValue(id));
        assertSame(PlushRegistry.PLUSH_ITEM, BuiltInRegistries.ITEM.getValue(id));
        assertSame(PlushRegistry.PLUSH_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id));
        assertSame(PlushRegistry.SKIN, BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(TeltanixPlushies.id("skin")));
        // The renderer is registered by the client entry point, so this also shows that that entry
        // point ran.
        assertNotNull(BlockEntityRenderers.renderer(PlushRegistry.PLUSH_ENTITY));

        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(TeltanixPlushies.id("plushies"));
        assertEquals("Plush Studio", tab.getDisplayName().getString());
        List<ItemStack> items = tab.getDisplayItems();
        // The order matters: a plain unnamed plush comes first, then four named presets.
        assertEquals(List.of("", "Standing plush", "Waving plush", "Hugging plush", "Animated wave plush"),
                items.stream().map(s -> s.get(DataComponents.CUSTOM_NAME) == null ? "" : s.get(DataComponents.CUSTOM_NAME).getString()).toList());
        // subList(1, 5) skips the plain plush, which has no preset pose to compare.
        assertEquals(List.of(PlushPose.STANDING, PlushPose.WAVE, PlushPose.HUG, PlushPose.WAVE),
                items.subList(1, 5).stream().map(s -> s.get(PlushRegistry.SKIN).pose()).toList());
        // The fifth item must carry the wave animation itself, not just the WAVE pose.
        assertEquals(PlushRegistry.waveAnimation(), items.get(4).get(PlushRegistry.SKIN).animation());
        var functional = new ArrayList<ItemStack>();
        // Fires the functional blocks tab's modify event straight into a list, so whatever the mod
        // adds can be inspected.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).invoker().modifyOutput(functional::add);
        assertSame(PlushRegistry.PLUSH_ITEM, functional.get(0).getItem());

        // The sets must match exactly, so an extra or missing clientbound payload type fails the
        // test.
        assertEquals(Set.of(PlushPackets.OpenEditor.TYPE, PlushPackets.EditResult.TYPE, PlushPackets.TextureData.TYPE,
                PlushPackets.PreviewResult.TYPE), PayloadTypeRegistry.clientboundPlay().codecs().keySet());
        // Every clientbound type has a client receiver, and no receiver lacks a registered codec.
        assertEquals(ClientPlayNetworking.getGlobalReceivers(), PayloadTypeRegistry.clientboundPlay().codecs().keySet());
        assertEquals(Set.of(PlushPackets.SaveSkin.TYPE, PlushPackets.PaintSkin.TYPE, PlushPackets.PreviewSkin.TYPE,
                PlushPackets.CancelEditor.TYPE, PlushPackets.RequestTexture.TYPE), ServerPlayNetworking.getGlobalReceivers());
        // The same pairing holds on the server: every serverbound codec has a global receiver.
        assertEquals(ServerPlayNetworking.getGlobalReceivers(), PayloadTypeRegistry.serverboundPlay().codecs().keySet());
    }
}
