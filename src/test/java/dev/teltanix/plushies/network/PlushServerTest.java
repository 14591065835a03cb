/*
 * Exercises the server side through packets sent with ClientPlayNetworking and through server
 * ticks on a TestWorld. It checks placement and breaking, saving and syncing, editor sessions,
 * skin previews, saves of loaded and painted skins, texture requests and shutdown. open sneak-uses
 * the plush and returns the session token carried by the last OpenEditor packet. answer sends a
 * packet and waits for a reply of a given type, while unanswered requires that none arrives. Each
 * edit packet carries a token, and several tests check that a cancelled or stale token gets no
 * reply. Stored textures are PNG files named by their hash under the world folder.
 */
package dev.teltanix.plushies.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teltanix.plushies.PlushBlock;
import dev.teltanix.plushies.PlushBlockEntity;
import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.PlushRegistry;
import dev.teltanix.plushies.PlushSkin;
import dev.teltanix.plushies.TeltanixPlushies;
import dev.teltanix.plushies.TestWorld;
import dev.teltanix.plushies.client.PlushEditorScreen;
import dev.teltanix.plushies.network.PlushPackets.ArmMode;
import dev.teltanix.plushies.network.PlushPackets.CancelEditor;
import dev.teltanix.plushies.network.PlushPackets.EditResult;
import dev.teltanix.plushies.network.PlushPackets.OpenEditor;
import dev.teltanix.plushies.network.PlushPackets.PaintSkin;
import dev.teltanix.plushies.network.PlushPackets.PreviewResult;
import dev.teltanix.plushies.network.PlushPackets.PreviewSkin;
import dev.teltanix.plushies.network.PlushPackets.RequestTexture;
import dev.teltanix.plushies.network.PlushPackets.SaveSkin;
import dev.teltanix.plushies.network.PlushPackets.TextureData;
import dev.teltanix.plushies.skin.ProfileService;
import dev.teltanix.plushies.skin.SkinImage;
import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.HeldItemTransfer;
import dev.teltanix.plushies.studio.RigPose;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.storage.ValueInput;

import org.junit.jupiter.api.Test;

/** J2-J10: the server jobs, from onInitialize through the stand-in host and its codec loopback. */
class PlushServerTest {
    /**
     * The legacy HUG pose as a RigPose, shared by the save tests.
     */
    static final RigPose HUG = RigPose.fromLegacy(PlushPose.HUG);

    static UUID open(TestWorld w) {
        // The sneak-use must succeed before an OpenEditor packet exists to read the token from.
        assertEquals(InteractionResult.SUCCESS, w.sneakUse());
        return w.last(OpenEditor.TYPE).token();
    }

    /** Sends the packet and ticks until the client gets an answer of that type. */
    static <T extends CustomPacketPayload> T answer(TestWorld w, CustomPacketPayload packet, CustomPacketPayload.Type<T> type)
            throws InterruptedException {
        // The received list is cleared before sending, and the wait ends as soon as last finds a
        // packet of the requested type.
        ClientPlayNetworking.RECEIVED.clear();
        ClientPlayNetworking.send(packet);
        w.tickUntil(() -> w.last(type) != null);
        return w.last(type);
    }

    /** Sends the packet and checks that a few ticks bring the client nothing. */
    static void unanswered(TestWorld w, CustomPacketPayload packet) throws InterruptedException {
        ClientPlayNetworking.RECEIVED.clear();
        ClientPlayNetworking.send(packet);
        // Ten server ticks about 5 ms apart form the window in which a reply would have to show
        // up; the list must then still be empty.
        for (int n = 0; n < 10; n++) {
            w.server.tick();
            Thread.sleep(5);
        }
        assertEquals(List.of(), ClientPlayNetworking.RECEIVED);
    }

    static Path textures(TestWorld w) {
        return w.folder.resolve("world/teltanix_plushies/textures");
    }

    static int pixel(byte[] png) throws Exception {
        // Decodes the PNG and returns the ARGB value at (8, 8); the assertions rely on the colour
        // given to ProfileService.skin appearing there.
        return ImageIO.read(new ByteArrayInputStream(png)).getRGB(8, 8);
    }

    @Test
    void presetPlacesFacingThePlayerAndBreaksIntoItsItem() throws Exception {
        try (var w = new TestWorld(ItemStack.EMPTY)) {
            // Takes a copy of the third item on the plushies creative tab, which the assertions
            // show places with the WAVE pose.
            var waving = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(TeltanixPlushies.id("plushies")).getDisplayItems().get(2).copy();
            // The container's first entry is empty and its second holds three items. After
            // placing, the right hand holds three.
            var hands = ItemContainerContents.fromItems(List.of(ItemStack.EMPTY, new ItemStack(PlushRegistry.PLUSH_ITEM, 3)));
            waving.set(DataComponents.CONTAINER, hands);
            // A yaw of 90 must leave the block facing EAST.
            w.player.yRot = 90;
            w.player.place(waving, w.pos);
            assertEquals(Direction.EAST, w.server.overworld().getBlockState(w.pos).getValue(PlushBlock.FACING));
            var skin = w.plush().skin();
            assertEquals(PlushPose.WAVE, skin.pose());
            assertEquals(3, w.plush().rightItem().getCount());
            // The first drop must carry the same skin and the same hands container that were
            // placed.
            var drop = w.server.overworld().breakBlock(w.pos).getFirst();
            assertEquals(skin, drop.get(PlushRegistry.SKIN));
            assertEquals(hands, drop.get(DataComponents.CONTAINER));
        }
    }

    @Test
    void savedAndSyncedPlushKeepsSkinHandsAndAnimationStart() throws Exception {
        try (var w = new TestWorld()) {
            // Game time reaches 3 before setStudio, and both copies must report 3 as the animation
            // start.
            w.tickUntil(() -> w.server.overworld().getGameTime() >= 3);
            var skin = new PlushSkin("Painted skin", SkinImage.hash(new byte[1]), true).withStudio(HUG, PlushRegistry.waveAnimation());
            var held = new ItemStack(PlushRegistry.PLUSH_ITEM, 2);
            // The held stack goes into the left hand, as the leftItem check below expects.
            w.plush().setStudio(skin, held, ItemStack.EMPTY);
            var loaded = new PlushBlockEntity(w.pos, w.plush().getBlockState());
            // Round-trips the entity through its saved data into a new entity; the loop then
            // checks both that copy and the client's synced copy.
            loaded.loadWithComponents(new ValueInput(w.plush().saveWithoutMetadata(w.server.overworld().registryAccess())));
            for (var plush : List.of(loaded, (PlushBlockEntity) w.client.level.getBlockEntity(w.pos))) {
                assertEquals(skin, plush.skin());
                assertTrue(ItemStack.matches(held, plush.leftItem()));
                assertEquals(3, plush.animationStartTick());
            }
        }
    }

    @Test
    void sneakUseWithTheMainHandOpensTheStudio() throws Exception {
        try (var w = new TestWorld()) {
            // Use without sneaking passes, and no editor packet is sent.
            assertEquals(InteractionResult.PASS, w.player.useBlock(w.pos, InteractionHand.MAIN_HAND));
            assertNull(w.last(OpenEditor.TYPE));
            open(w);
            assertEquals(w.pos, w.last(OpenEditor.TYPE).pos());
            assertInstanceOf(PlushEditorScreen.class, w.client.gui.screen());
        }
    }

    @Test
    void previewLoadsUsernamesAndUrlsAndAnswersBadOrEarlyRequests() throws Exception {
        var service = ProfileService.start();
        service.player("Slim_Sam", ProfileService.skin(0xFF3366CC), true);
        String url = service.file("/wide.png", ProfileService.skin(0xFFCC6633));
        try (var w = new TestWorld()) {
            var token = open(w);
            // A username preview must succeed with slim arms, a hash that matches its PNG bytes,
            // and the registered colour.
            var sam = answer(w, new PreviewSkin(token, "Slim_Sam"), PreviewResult.TYPE);
            assertTrue(sam.success() && sam.slim(), sam.message());
            assertEquals(SkinImage.hash(sam.png()), sam.hash());
            assertEquals(0xFF3366CC, pixel(sam.png()));
            assertEquals("Image URLs must start with https://.",
                    answer(w, new PreviewSkin(token, "http://127.0.0.1/a.png"), PreviewResult.TYPE).message());
            // Another request from the same player soon after is refused with the wait message.
            assertEquals("Wait a moment before loading another skin.", answer(w, new PreviewSkin(token, url), PreviewResult.TYPE).message());

            w.join("Bob");
            // A second player, Bob, opens his own session, and the same URL loads with classic
            // arms; the wait above did not block his request.
            var wide = answer(w, new PreviewSkin(open(w), url), PreviewResult.TYPE);
            assertTrue(wide.success() && !wide.slim(), wide.message());
            assertEquals(SkinImage.hash(wide.png()), wide.hash());
            assertEquals(0xFFCC6633, pixel(wide.png()));
        }
    }

    @Test
    void saveCommitsSkinRigClipAndAHeldItemFromTheInventory() throws Exception {
        String url = ProfileService.start().file("/saved.png", ProfileService.skin(0xFF22AA44));
        try (var w = new TestWorld()) {
            var apples = new ItemStack(PlushRegistry.PLUSH_ITEM, 2);
            apples.set(DataComponents.CUSTOM_NAME, Component.literal("Apple"));
            w.player.getInventory().setItem(4, apples);
            var clip = PlushRegistry.waveAnimation();
            // Save takes one item from slot 4 with KEEP. The plush's left hand gets the named
            // stack, the slot drops from 2 to 1, and the texture file is stored under the skin's
            // hash.
            var done = answer(w, new SaveSkin(open(w), url, ArmMode.AUTO, HUG, clip, 4, HeldItemTransfer.KEEP), EditResult.TYPE);
            assertTrue(done.success(), done.message());
            var skin = w.plush().skin();
            assertEquals(url, skin.url());
            assertEquals(HUG, skin.rig());
            assertEquals(clip, skin.animation());
            assertEquals("Apple", w.plush().leftItem().getHoverName().getString());
            assertEquals(1, w.player.getInventory().getItem(4).getCount());
            assertEquals(0xFF22AA44, pixel(Files.readAllBytes(textures(w).resolve(skin.hash() + ".png"))));

            var token = open(w);
            // The slot changes after this session opens, so the save is refused, and the slot, the
            // left hand and the skin all stay as they were.
            w.player.getInventory().setItem(4, new ItemStack(PlushRegistry.PLUSH_ITEM, 5));
            var refused = answer(w, new SaveSkin(token, "", ArmMode.AUTO, RigPose.SEATED, AnimationClip.NONE, 4, HeldItemTransfer.EMPTY), EditResult.TYPE);
            assertEquals("Selected inventory items changed. Reopen the editor and select them again.", refused.message());
            assertEquals(5, w.player.getInventory().getItem(4).getCount());
            assertEquals("Apple", w.plush().leftItem().getHoverName().getString());
            assertEquals(skin, w.plush().skin());
        }
    }

    @Test
    void paintedSaveCommitsTheStoredPaintedSkin() throws Exception {
        try (var w = new TestWorld()) {
            int[] pixels = new int[4096];
            // 4096 pixels, one per pixel of a 64 by 64 skin, all in one colour.
            Arrays.fill(pixels, 0xFF8844AA);
            var edit = new SaveSkin(open(w), "https://127.0.0.1/ignored.png", ArmMode.SLIM, HUG, AnimationClip.NONE, -2, -2);
            // PaintSkin wraps the edit. The URL it carries is not stored; the plush gets "Painted
            // skin", and the stored file equals SkinImage.painted on the same pixels.
            assertTrue(answer(w, new PaintSkin(edit, pixels), EditResult.TYPE).success());
            var skin = w.plush().skin();
            assertEquals("Painted skin", skin.url());
            assertTrue(skin.slim());
            assertEquals(HUG, skin.rig());
            assertArrayEquals(SkinImage.painted(pixels), Files.readAllBytes(textures(w).resolve(skin.hash() + ".png")));
        }
    }

    @Test
    void cancelEndsOnlyTheSessionOfItsToken() throws Exception {
        try (var w = new TestWorld()) {
            var first = open(w);
            // After cancelling, a save with the first token gets no reply.
            ClientPlayNetworking.send(new CancelEditor(first));
            unanswered(w, new SaveSkin(first, "", true));
            var second = open(w);
            // Cancelling the first token again leaves the second session working, and its save
            // applies slim arms.
            ClientPlayNetworking.send(new CancelEditor(first));
            assertTrue(answer(w, new SaveSkin(second, "", true), EditResult.TYPE).success());
            assertTrue(w.plush().skin().slim());
        }
    }

    @Test
    void texturesAreServedOnlyForTheHashThePlushUses() throws Exception {
        try (var w = new TestWorld()) {
            byte[] used = ProfileService.skin(0xFF101010), other = ProfileService.skin(0xFF202020);
            Files.createDirectories(textures(w));
            // Both textures are written to disk, but the plush uses only one of them; a request
            // for the other hash goes unanswered even though its file exists.
            for (byte[] png : List.of(used, other)) Files.write(textures(w).resolve(SkinImage.hash(png) + ".png"), png);
            w.plush().setSkin(new PlushSkin("https://127.0.0.1/used.png", SkinImage.hash(used), false));
            unanswered(w, new RequestTexture(w.pos, SkinImage.hash(other)));
            var data = answer(w, new RequestTexture(w.pos, SkinImage.hash(used)), TextureData.TYPE);
            assertArrayEquals(used, data.png());
        }
    }

    @Test
    void disconnectDropsTheSessionAndStopClosesTheService() throws Exception {
        try (var w = new TestWorld()) {
            var token = open(w);
            // Removing the player and ticking ends the session, so after a rejoin the old token
            // gets no reply.
            w.server.getPlayerList().remove(w.player);
            w.server.tick();
            w.join("Alex");
            unanswered(w, new SaveSkin(token, "", true));

            token = open(w);
            // After the server stops, the old token gets no reply and a sneak-use fails.
            w.server.stop();
            w.join("Alex");
            unanswered(w, new SaveSkin(token, "", true));
            assertEquals(InteractionResult.FAIL, w.sneakUse());
        }
    }
}
