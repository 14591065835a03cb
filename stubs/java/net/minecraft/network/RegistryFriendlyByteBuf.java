// Stand-in for the game's net.minecraft.network.RegistryFriendlyByteBuf, written from what this mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;

/**
 * A growable big-endian byte buffer read from the front. Strings and byte arrays carry a VarInt
 * length; reading more than is there, or more than the given maximum, throws.
 */
public final class RegistryFriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writer, reader;

    public int readableBytes() {
        return writer - reader;
    }

    public void writeByte(int value) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) value;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[reader++];
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    public short readShort() {
        return (short) ((readByte() & 0xff) << 8 | readByte() & 0xff);
    }

    public void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    public int readInt() {
        return (readShort() & 0xffff) << 16 | readShort() & 0xffff;
    }

    /**
     * Private here; the game's buffer exposes long reads and writes publicly.
     */
    private void writeLong(long value) {
        writeInt((int) (value >> 32));
        writeInt((int) value);
    }

    private long readLong() {
        return (long) readInt() << 32 | readInt() & 0xffffffffL;
    }

    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /** Seven bits a byte, low bits first, high bit set while more follow. */
    public void writeVarInt(int value) {
        while ((value & ~0x7f) != 0) {
            writeByte(value & 0x7f | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7f) << shift;
            if (b >= 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength)
            throw new IllegalStateException("Byte array of " + length + " bytes is longer than " + maxLength);
        if (length > readableBytes()) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        reader += length;
        return Arrays.copyOfRange(data, reader - length, reader);
    }

    /** Refuses a string of more than maxLength characters. */
    public void writeUtf(String text, int maxLength) {
        // Only the character count is checked here; the game also refuses more than three UTF-8
        // bytes per allowed character and throws EncoderException.
        if (text.length() > maxLength)
            throw new IllegalStateException("String of " + text.length() + " characters is longer than " + maxLength);
        writeByteArray(text.getBytes(StandardCharsets.UTF_8));
    }

    public String readUtf(int maxLength) {
        String text = new String(readByteArray(maxLength * 3), StandardCharsets.UTF_8);
        if (text.length() > maxLength)
            throw new IllegalStateException("String of " + text.length() + " characters is longer than " + maxLength);
        return text;
    }

    public void writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    /**
     * Writes three ints (12 bytes); the game packs the position into one long.
     */
    public void writeBlockPos(BlockPos pos) {
        writeInt(pos.getX());
        writeInt(pos.getY());
        writeInt(pos.getZ());
    }

    public BlockPos readBlockPos() {
        return new BlockPos(readInt(), readInt(), readInt());
    }

    public void writeEnum(Enum<?> value) {
        writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }
}
