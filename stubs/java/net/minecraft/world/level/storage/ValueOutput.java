// Stand-in for the game's net.minecraft.world.level.storage.ValueOutput, written from what this mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.nbt.CompoundTag;

/** Writes named values into a tag; codec values are stored in their JSON form. */
public final class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /** A value the codec cannot encode is left out, as the game skips it with a logged problem. */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(JsonOps.INSTANCE, value).result().ifPresent(json -> tag.json().add(key, json));
    }

    public void putLong(String key, long value) {
        tag.json().addProperty(key, value);
    }

    public void discard(String key) {
        tag.json().remove(key);
    }
}
