// Stand-in for the game's net.minecraft.nbt.CompoundTag, written from what this mod calls.
package net.minecraft.nbt;

import com.google.gson.JsonObject;

/** A saved tag: the stand-in keeps its named values as a JSON object. */
public record CompoundTag(JsonObject json) {
    public CompoundTag() {
        this(new JsonObject());
    }
}
