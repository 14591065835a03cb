// Stand-in for the game's net.minecraft.world.level.storage.ValueInput, written from what this mod calls.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;

/** Reads named values from a tag; a missing or undecodable value reads as absent. */
public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement json = tag.json().get(key);
        return json == null ? Optional.empty() : codec.parse(JsonOps.INSTANCE, json).result();
    }

    public long getLongOr(String key, long fallback) {
        return tag.json().get(key) instanceof JsonPrimitive value && value.isNumber() ? value.getAsLong() : fallback;
    }
}
