/*
 * Defines the play-phase payloads passed between the plush editor client and the server. Each
 * payload pairs a Type id with a StreamCodec whose read order mirrors its write order. In the
 * editor flow, the server opens the editor with OpenEditor. The client then sends SaveSkin,
 * PaintSkin, PreviewSkin or CancelEditor, each carrying a token UUID, and the server replies with
 * PreviewResult or EditResult. Textures travel separately: the client asks for a hash with
 * RequestTexture and receives TextureData, and register() binds each payload to the direction it
 * travels in.
 */
package dev.teltanix.plushies.network;

import dev.teltanix.plushies.TeltanixPlushies;
import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.PlushSkin;
import dev.teltanix.plushies.skin.BuiltinSkins;
import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.HeldItemTransfer;
import dev.teltanix.plushies.studio.RigPose;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Every packet the mod sends, with its type and its stream codec.
 */
public final class PlushPackets {

    /**
     * No instances; the class only groups the payload records and register().
     */
    private PlushPackets() {}

    /**
     * Adapts a plain write/read pair to StreamCodec.of; the write lambda takes the buffer first
     * and the value second, matching the encoder's argument order.
     */
    private static <T> StreamCodec<RegistryFriendlyByteBuf, T> codec(
            BiConsumer<RegistryFriendlyByteBuf, T> write, Function<RegistryFriendlyByteBuf, T> read) {
        return StreamCodec.of(write::accept, read::apply);
    }


    public record OpenEditor(UUID token, BlockPos pos, PlushSkin skin, ItemStack leftItem, ItemStack rightItem)
            implements CustomPacketPayload {
        /** Convenience constructor for a plush with empty held items. */
        public OpenEditor(UUID token, BlockPos pos, PlushSkin skin) {
            // Both hands get ItemStack.EMPTY, which the optional item codec can encode.
            this(token, pos, skin, ItemStack.EMPTY, ItemStack.EMPTY);
        }

        public static final Type<OpenEditor> TYPE = new Type<>(TeltanixPlushies.id("open_editor"));
        /**
         * Fields are written and read in the same order, so adding or moving one means changing
         * both lambdas together. The optional item codec lets an empty stack travel in either
         * hand.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenEditor> CODEC = codec(
                (b, p) -> {
                    b.writeUUID(p.token);
                    b.writeBlockPos(p.pos);
                    PlushSkin.STREAM_CODEC.encode(b, p.skin);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(b, p.leftItem);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(b, p.rightItem);
                },
                b -> new OpenEditor(b.readUUID(), b.readBlockPos(),
                        PlushSkin.STREAM_CODEC.decode(b),
                        ItemStack.OPTIONAL_STREAM_CODEC.decode(b),
                        ItemStack.OPTIONAL_STREAM_CODEC.decode(b)));

        @Override
        public Type<OpenEditor> type() {
            return TYPE;
        }
    }


    /** How the saving form interprets the player's arm model. */
    public enum ArmMode {
        AUTO, CLASSIC, SLIM;

        /** The concrete classic/slim flag this mode resolves to, given the detected arm model. */
        public boolean resolve(boolean previewSlim) {
            // AUTO defers to the detected model and the other modes ignore it. AUTO with
            // previewSlim true gives true, CLASSIC always gives false and SLIM always gives true.
            return this == AUTO ? previewSlim : this == SLIM;
        }
    }

    /**
     * The saving form: the skin source, the arm mode, the rig pose, the animation and which
     * inventory slot each held item comes from. The shorthand constructors pass KEEP for both slots.
     */
    public record SaveSkin(UUID token, String url, ArmMode arms, RigPose rig, AnimationClip animation,
                           int leftSlot, int rightSlot) implements CustomPacketPayload {
        public static final Type<SaveSkin> TYPE = new Type<>(TeltanixPlushies.id("save_skin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SaveSkin> CODEC = codec(
                (b, p) -> {
                    b.writeUUID(p.token);
                    // The 2048 limit matches readUtf(2048) in the decoder, so a longer URL fails
                    // to encode instead of reaching the server.
                    b.writeUtf(p.url, 2048);
                    // writeEnum sends the ordinal, so reordering AUTO, CLASSIC and SLIM changes
                    // what both sides mean by each value.
                    b.writeEnum(p.arms);
                    RigPose.STREAM_CODEC.encode(b, p.rig);
                    AnimationClip.STREAM_CODEC.encode(b, p.animation);
                    // Only the low eight bits are written and readByte sign-extends them, so a
                    // slot survives the round trip only within -128 to 127; for example, 200 would
                    // arrive as -56.
                    b.writeByte(p.leftSlot);
                    b.writeByte(p.rightSlot);
                },
                b -> new SaveSkin(b.readUUID(), b.readUtf(2048), b.readEnum(ArmMode.class),
                        RigPose.STREAM_CODEC.decode(b),
                        AnimationClip.STREAM_CODEC.decode(b),
                        b.readByte(), b.readByte()));

        /**
         * This runs for every construction, decoding included, so slots a peer sends pass through
         * HeldItemTransfer.checkSlot before the record exists.
         */
        public SaveSkin {
            HeldItemTransfer.checkSlot(leftSlot);
            HeldItemTransfer.checkSlot(rightSlot);
        }

        /** Shorthand: no held items, no animation. */
        public SaveSkin(UUID token, String url, ArmMode arms, PlushPose pose) {
            // Both slots get KEEP because these saves carry no held items.
            this(token, url, arms, RigPose.fromLegacy(pose), AnimationClip.NONE, HeldItemTransfer.KEEP,
                    HeldItemTransfer.KEEP);
        }

        /** Shorthand: seated pose, no held items, no animation. */
        public SaveSkin(UUID token, String url, boolean slim) {
            // A boolean can't express AUTO, so this shorthand maps true to SLIM and false to
            // CLASSIC.
            this(token, url, slim ? ArmMode.SLIM : ArmMode.CLASSIC, PlushPose.SEATED);
        }

        /**
         * The pose is derived from the rig rather than stored, so it is whatever legacy pose the
         * rig maps back to.
         */
        public PlushPose pose() {
            return rig.legacy();
        }

        @Override
        public Type<SaveSkin> type() {
            return TYPE;
        }
    }

    /**
     * A save together with a painted 64x64 skin, sent as raw pixels.
     */
    public record PaintSkin(SaveSkin edit, int[] pixels) implements CustomPacketPayload {

        public PaintSkin {
            // 4096 is 64 times 64, one int per pixel; any other length is rejected before the
            // record exists.
            if (pixels.length != 4096) {
                throw new IllegalArgumentException("Painted skins must be 64x64.");
            }
            // Copying on the way in and again in pixels() means neither the caller's array nor one
            // handed out later can change the record's contents.
            pixels = pixels.clone();
        }

        @Override
        public int[] pixels() {
            return pixels.clone();
        }

        public static final Type<PaintSkin> TYPE = new Type<>(TeltanixPlushies.id("paint_skin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PaintSkin> CODEC = codec(
                (b, p) -> {
                    SaveSkin.CODEC.encode(b, p.edit);
                    // Reads the field directly rather than pixels(), avoiding a copy; this writes
                    // exactly 4096 ints, 16384 bytes, after the save data.
                    for (int pixel : p.pixels) {
                        b.writeInt(pixel);
                    }
                },
                b -> {
                    SaveSkin edit = SaveSkin.CODEC.decode(b);
                    // The count is fixed rather than sent, so the reader always takes 4096 ints
                    // and depends on the writer having sent that many.
                    int[] pixels = new int[4096];
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = b.readInt();
                    }
                    // The constructor copies again, so this local array is not shared with the
                    // record.
                    return new PaintSkin(edit, pixels);
                });

        @Override
        public Type<PaintSkin> type() {
            return TYPE;
        }
    }

    /**
     * Asks the server to resolve a skin source for preview; answered by {@link PreviewResult}.
     */
    public record PreviewSkin(UUID token, String source) implements CustomPacketPayload {
        public static final Type<PreviewSkin> TYPE = new Type<>(TeltanixPlushies.id("preview_skin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PreviewSkin> CODEC = codec(
                (b, p) -> {
                    b.writeUUID(p.token);
                    b.writeUtf(p.source, 2048);
                },
                b -> new PreviewSkin(b.readUUID(), b.readUtf(2048)));

        @Override
        public Type<PreviewSkin> type() {
            return TYPE;
        }
    }

    /**
     * The answer to a {@link PreviewSkin}. {@code builtinSkin} is a {@link BuiltinSkins} index,
     * or -1 for none.
     */
    public record PreviewResult(UUID token, String source, boolean success, String hash, boolean slim,
                                int builtinSkin, byte[] png, String message) implements CustomPacketPayload {

        public PreviewResult {
            // -1 is the only value exempt from BuiltinSkins.check, and the check also runs on
            // decoded packets.
            if (builtinSkin != -1) {
                BuiltinSkins.check(builtinSkin);
            }
        }

        public static final Type<PreviewResult> TYPE = new Type<>(TeltanixPlushies.id("preview_result"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PreviewResult> CODEC = codec(
                (b, p) -> {
                    b.writeUUID(p.token);
                    b.writeUtf(p.source, 2048);
                    b.writeBoolean(p.success);
                    b.writeUtf(p.hash, 64);
                    b.writeBoolean(p.slim);
                    // Written as one byte, so -1 round-trips through readByte's sign extension,
                    // and valid indices must fit in -128 to 127.
                    b.writeByte(p.builtinSkin);
                    // No cap applies when writing, but the reader accepts at most 32768 bytes, so
                    // a larger PNG fails on decode.
                    b.writeByteArray(p.png);
                    b.writeUtf(p.message, 256);
                },
                b -> new PreviewResult(b.readUUID(), b.readUtf(2048), b.readBoolean(),
                        b.readUtf(64), b.readBoolean(), b.readByte(),
                        b.readByteArray(32768), b.readUtf(256)));

        @Override
        public Type<PreviewResult> type() {
            return TYPE;
        }
    }

    /**
     * The server's answer to a save; {@code message} explains the outcome.
     */
    public record EditResult(UUID token, boolean success, String message) implements CustomPacketPayload {
        public static final Type<EditResult> TYPE = new Type<>(TeltanixPlushies.id("edit_result"));
        public static final StreamCodec<RegistryFriendlyByteBuf, EditResult> CODEC = codec(
                (b, p) -> {
                    b.writeUUID(p.token);
                    b.writeBoolean(p.success);
                    b.writeUtf(p.message, 256);
                },
                b -> new EditResult(b.readUUID(), b.readBoolean(), b.readUtf(256)));

        @Override
        public Type<EditResult> type() {
            return TYPE;
        }
    }

    /** The player closed the editor without saving. */
    public record CancelEditor(UUID token) implements CustomPacketPayload {
        public static final Type<CancelEditor> TYPE = new Type<>(TeltanixPlushies.id("cancel_editor"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CancelEditor> CODEC = codec(
                (b, p) -> b.writeUUID(p.token),
                b -> new CancelEditor(b.readUUID()));

        @Override
        public Type<CancelEditor> type() {
            return TYPE;
        }
    }


    // ---- Hash-keyed texture transfer ----

    /** Client -> server: asks for the texture with the given hash. */
    public record RequestTexture(BlockPos pos, String hash) implements CustomPacketPayload {
        public static final Type<RequestTexture> TYPE = new Type<>(TeltanixPlushies.id("request_texture"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestTexture> CODEC = codec(
                (b, p) -> {
                    b.writeBlockPos(p.pos);
                    // Hash strings are capped at 64 characters in every packet here that carries
                    // one.
                    b.writeUtf(p.hash, 64);
                },
                b -> new RequestTexture(b.readBlockPos(), b.readUtf(64)));

        @Override
        public Type<RequestTexture> type() {
            return TYPE;
        }
    }

    /**
     * Server -> client: the texture bytes for a hash.
     */
    public record TextureData(String hash, byte[] png) implements CustomPacketPayload {
        public static final Type<TextureData> TYPE = new Type<>(TeltanixPlushies.id("texture_data"));
        public static final StreamCodec<RegistryFriendlyByteBuf, TextureData> CODEC = codec(
                (b, p) -> {
                    b.writeUtf(p.hash, 64);
                    b.writeByteArray(p.png);
                },
                b -> new TextureData(b.readUtf(64), b.readByteArray(32768)));

        @Override
        public Type<TextureData> type() {
            return TYPE;
        }
    }


    /** Registers every payload type for its direction in the play phase. */
    public static void register() {
        // Clientbound types are the ones the server sends: the editor opening, save outcomes,
        // preview answers and texture bytes.
        PayloadTypeRegistry.clientboundPlay().register(OpenEditor.TYPE, OpenEditor.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(EditResult.TYPE, EditResult.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TextureData.TYPE, TextureData.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PreviewResult.TYPE, PreviewResult.CODEC);
        // Serverbound types are the ones the client sends: editor saves, paints, previews, cancels
        // and texture requests.
        PayloadTypeRegistry.serverboundPlay().register(SaveSkin.TYPE, SaveSkin.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PaintSkin.TYPE, PaintSkin.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PreviewSkin.TYPE, PreviewSkin.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CancelEditor.TYPE, CancelEditor.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestTexture.TYPE, RequestTexture.CODEC);
    }
}
