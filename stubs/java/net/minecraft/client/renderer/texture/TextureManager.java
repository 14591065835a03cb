// Stand-in for the game's net.minecraft.client.renderer.texture.TextureManager, written from what this mod calls.
// Registered textures by id; getTexture answers null for an id never registered.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }

    public void release(Identifier id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
