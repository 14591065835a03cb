/*
 * Checks PlushSkin's JSON codec and the network stream codecs. The JSON codec fills in defaults,
 * reads legacy pose objects and returns failed results for bad values rather than throwing. Each
 * stream codec round-trips a value and must consume every byte it wrote. Packet constructors and
 * the SaveSkin decoder reject out-of-range slot values and wrong paint sizes by throwing
 * IllegalArgumentException.
 */
package dev.teltanix.plushies;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.teltanix.plushies.network.PlushPackets;
import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.RigPose;

import java.util.UUID;

import net.fabricmc.loader.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CodecTest {
    /**
     * 64 lowercase hex characters, so it passes SkinImage.validHash.
     */
    private static final String HASH = "ab".repeat(32);
    private static final UUID TOKEN = UUID.randomUUID();

    /**
     * A failed parse becomes null, so the tests compare with null instead of catching exceptions.
     */
    private static PlushSkin parse(String json) {
        return PlushSkin.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result().orElse(null);
    }

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        var buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, value);
        T decoded = codec.decode(buffer);
        // Fails when the decoder leaves bytes unread, which catches an encoder that writes a field
        // the decoder skips.
        assertEquals(0, buffer.readableBytes());
        return decoded;
    }

    @Test
    void skinCodecFillsDefaultsAndRefusesBadValuesWithoutThrowing() {
        var empty = parse("{}");
        // An empty object falls back to the seated pose, that pose's legacy rig, and -1 for no
        // built-in skin.
        assertEquals(PlushPose.SEATED, empty.pose());
        assertEquals(RigPose.fromLegacy(PlushPose.SEATED), empty.rig());
        assertEquals(-1, empty.builtinSkin());
        // A legacy pose object with these right-arm and head angles is read back as the WAVE
        // preset.
        var waving = parse("{\"pose\":{\"right_arm\":{\"x\":-155,\"y\":0,\"z\":-20},\"head\":{\"x\":0,\"y\":-12,\"z\":8}}}");
        assertEquals(PlushPose.WAVE, waving.pose());
        assertEquals(RigPose.fromLegacy(PlushPose.WAVE), waving.rig());
        // An invalid hash is replaced by an empty string rather than failing the whole parse.
        assertEquals("", parse("{\"hash\":\"not-a-hash\"}").hash());
        // A head angle of 200 fails the whole parse, and the failure comes back as a result, not
        // an exception.
        assertEquals(null, parse("{\"pose\":{\"head\":{\"x\":200,\"y\":0,\"z\":0}}}"));
        // The unknown bone name fails through the checked codec, which turns the enum's
        // IllegalArgumentException into an error result.
        assertEquals(null, parse("{\"animation\":{\"keys\":[{\"bone\":\"TAIL\",\"channel\":\"ROTATION\",\"tick\":0,"
                + "\"value\":{\"x\":0,\"y\":0,\"z\":0}}]}}"));
        var skin = new PlushSkin("https://example.test/a.png", HASH, true, PlushPose.HUG)
                .withStudio(RigPose.fromLegacy(PlushPose.WAVE), PlushRegistry.waveAnimation());
        // Encodes a skin with a studio rig and animation to JSON and parses it back, expecting an
        // equal value.
        var encoded = PlushSkin.CODEC.encodeStart(JsonOps.INSTANCE, skin).getOrThrow();
        assertEquals(skin, PlushSkin.CODEC.parse(JsonOps.INSTANCE, encoded).getOrThrow());
    }

    @Test
    void streamCodecsRoundTrip() throws Exception {
        // Loads the entry points so that registry objects such as PLUSH_ITEM exist before they are
        // used.
        Launcher.load();
        var skin = new PlushSkin("", HASH, true, PlushPose.HUG).withStudio(RigPose.fromLegacy(PlushPose.WAVE),
                PlushRegistry.waveAnimation());
        assertEquals(skin, roundTrip(PlushSkin.STREAM_CODEC, skin));
        // The negative y checks that signed block coordinates survive encoding.
        var pos = new BlockPos(3, -64, 7);
        var open = new PlushPackets.OpenEditor(TOKEN, pos, skin, new ItemStack(PlushRegistry.PLUSH_ITEM, 2), ItemStack.EMPTY);
        var opened = roundTrip(PlushPackets.OpenEditor.CODEC, open);
        assertEquals(skin, opened.skin());
        assertEquals(2, opened.leftItem().getCount());
        assertTrue(opened.rightItem().isEmpty());
        // 35 and -1 are accepted here, unlike the 36 and -2 that are refused below.
        var save = new PlushPackets.SaveSkin(TOKEN, "Steve", PlushPackets.ArmMode.SLIM, skin.rig(), skin.animation(), 35, -1);
        assertEquals(save, roundTrip(PlushPackets.SaveSkin.CODEC, save));
        // 4096 is 64x64; setting the last pixel shows that the end of the array survives the round
        // trip.
        int[] pixels = new int[4096];
        pixels[4095] = 0xFF7752A5;
        var paint = roundTrip(PlushPackets.PaintSkin.CODEC, new PlushPackets.PaintSkin(save, pixels));
        assertEquals(save, paint.edit());
        assertArrayEquals(pixels, paint.pixels());
        var preview = roundTrip(PlushPackets.PreviewResult.CODEC,
                new PlushPackets.PreviewResult(TOKEN, "Steve", true, "", true, 17, new byte[] {1, 2}, "Skin loaded."));
        assertEquals(17, preview.builtinSkin());
        assertArrayEquals(new byte[] {1, 2}, preview.png());
        assertArrayEquals(new byte[] {3}, roundTrip(PlushPackets.TextureData.CODEC, new PlushPackets.TextureData(HASH, new byte[] {3})).png());
        // These are compared by their toString output, which also covers fields whose types do not
        // define value equality.
        for (var payload : new Object[] {new PlushPackets.PreviewSkin(TOKEN, "Alex"), new PlushPackets.EditResult(TOKEN, false, "No."),
                new PlushPackets.CancelEditor(TOKEN), new PlushPackets.RequestTexture(pos, HASH), open})
            assertEquals(payload.toString(), roundTrip(codecOf(payload), payload).toString());
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<RegistryFriendlyByteBuf, Object> codecOf(Object payload) throws Exception {
        // Reads each payload class's public static CODEC field through reflection.
        return (StreamCodec<RegistryFriendlyByteBuf, Object>) payload.getClass().getField("CODEC").get(null);
    }

    @Test
    void payloadsRefuseBadSlotsAndPaintSizes() {
        var rig = RigPose.SEATED;
        assertThrows(IllegalArgumentException.class,
                () -> new PlushPackets.SaveSkin(TOKEN, "", PlushPackets.ArmMode.AUTO, rig, AnimationClip.NONE, 36, -2));
        // The bytes are written by hand in SaveSkin's field order so that the decoder, not the
        // constructor, meets the bad values; this order must follow the codec's.
        var buffer = new RegistryFriendlyByteBuf();
        buffer.writeUUID(TOKEN);
        buffer.writeUtf("", 2048);
        buffer.writeEnum(PlushPackets.ArmMode.AUTO);
        RigPose.STREAM_CODEC.encode(buffer, rig);
        AnimationClip.STREAM_CODEC.encode(buffer, AnimationClip.NONE);
        buffer.writeByte(36);
        buffer.writeByte(-2);
        assertThrows(IllegalArgumentException.class, () -> PlushPackets.SaveSkin.CODEC.decode(buffer));
        var save = new PlushPackets.SaveSkin(TOKEN, "", false);
        // 64x32 is 2048 pixels, half of the 4096 a paint packet needs, so the constructor refuses
        // it.
        assertThrows(IllegalArgumentException.class, () -> new PlushPackets.PaintSkin(save, new int[64 * 32]));
    }
}
