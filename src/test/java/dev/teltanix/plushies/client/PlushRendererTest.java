/*
 * Places three plushes and reads back the render states that each frame builds. The first uses
 * built-in skin 2, the second has a stored painted skin with the wave animation, and the third has
 * a hash with no stored file. The states show the texture path of the built-in skin, the facing
 * given at placement, and a rig sampled from game time plus the partial tick, which stays exact
 * past 2^24. A fetched texture is used only after matching bytes arrive; until then, and for
 * hashes that never resolve, the default texture is used.
 */
package dev.teltanix.plushies.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.PlushRegistry;
import dev.teltanix.plushies.PlushSkin;
import dev.teltanix.plushies.TestWorld;
import dev.teltanix.plushies.network.PlushPackets.TextureData;
import dev.teltanix.plushies.skin.BuiltinSkins;
import dev.teltanix.plushies.skin.ProfileService;
import dev.teltanix.plushies.skin.SkinImage;
import dev.teltanix.plushies.skin.SkinStore;
import dev.teltanix.plushies.studio.RigPose;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

/** J11: placed plushes are drawn with their facing, animated rig and built-in or fetched skin. */
class PlushRendererTest {
    /**
     * Puts the skin on a plush item stack as its SKIN component.
     */
    static ItemStack plush(PlushSkin skin) {
        var stack = new ItemStack(PlushRegistry.PLUSH_ITEM);
        stack.set(PlushRegistry.SKIN, skin);
        return stack;
    }

    @Test
    void framesDrawFacingAnimatedRigAndTextures() throws Exception {
        // Built-in index 2 with the seated pose, for the plush at w.pos.
        try (var w = new TestWorld(plush(new PlushSkin("", "", false, PlushPose.SEATED, 2)))) {
            // Two different generated skins; only the first is stored under the world's texture
            // folder, so only its hash can be served.
            byte[] stored = ProfileService.skin(0xFF336699), other = ProfileService.skin(0xFF996633);
            String hash = new SkinStore(w.server.getWorldPath(LevelResource.ROOT).resolve("teltanix_plushies/textures")).put(stored);
            String otherHash = SkinImage.hash(other);
            var waving = new PlushSkin("Painted skin", hash, false).withStudio(RigPose.SEATED, PlushRegistry.waveAnimation());
            BlockPos east = new BlockPos(1, 0, 2), west = new BlockPos(-1, 0, 2);
            // A yaw of 90 looks west, and placement faces the opposite way, so this plush faces
            // east.
            w.player.yRot = 90;
            w.player.place(plush(waving), east);
            w.player.place(plush(new PlushSkin("Painted skin", otherHash, false)), west);
            // Five server ticks bring the game time to 5, so with a partial tick of 0.5 the
            // animation is sampled at 5.5.
            for (int i = 0; i < 5; i++) w.server.tick();
            w.client.tick();
            // Data for a hash no plush asked for yet is dropped.
            ClientPlayNetworking.receive(w.client, new TextureData(hash, stored));
            var level = w.client.level;
            var entities = List.of(level.getBlockEntity(w.pos), level.getBlockEntity(east), level.getBlockEntity(west));
            var states = BlockEntityRenderers.frame(entities, 0.5F, new SubmitNodeCollector());
            // The states come back in the same order as the entity list.
            var builtin = (PlushRenderer.State) states.get(0);
            var fetched = (PlushRenderer.State) states.get(1);
            assertEquals(Identifier.withDefaultNamespace(BuiltinSkins.texture(2)), builtin.texture);
            assertEquals(Direction.EAST, fetched.facing);
            assertEquals(waving.animation().sampleWorld(waving.rig(), 5.5), fetched.rig);
            // At that time the animation has moved the rig away from its rest pose.
            assertNotEquals(waving.rig(), fetched.rig);
            // Until the skin's bytes arrive, the default texture is used.
            assertEquals(SkinTextures.DEFAULT, fetched.texture);
            // Past 2^24 ticks of play the partial tick still counts.
            var gameTime = Level.class.getDeclaredField("gameTime");
            gameTime.setAccessible(true);
            // 5 plus 16,777,212 gives 16,777,217, just past 2^24 = 16,777,216, where floats are
            // spaced 2 apart and could not hold the .5.
            gameTime.setLong(level, level.getGameTime() + 16_777_212L);
            fetched = (PlushRenderer.State) BlockEntityRenderers.frame(entities, 0.5F, new SubmitNodeCollector()).get(1);
            assertEquals(waving.animation().sampleWorld(waving.rig(), 16_777_217.5), fetched.rig);

            // Bytes that do not hash to the requested value are dropped.
            ClientPlayNetworking.receive(w.client, new TextureData(otherHash, stored));
            // Waits until the bytes the renderer asked for have arrived and the texture is
            // registered.
            w.tickUntil(() -> SkinTextures.isReady(hash));
            states = BlockEntityRenderers.frame(entities, 0, new SubmitNodeCollector());
            fetched = (PlushRenderer.State) states.get(1);
            // A fetched texture is registered under the path "skin/" followed by its hash.
            assertEquals("skin/" + hash, fetched.texture.getPath());
            assertNotNull(w.client.getTextureManager().getTexture(fetched.texture));
            // The west plush's hash has no stored file, so it keeps the default texture.
            assertEquals(SkinTextures.DEFAULT, ((PlushRenderer.State) states.get(2)).texture);
        }
    }
}
