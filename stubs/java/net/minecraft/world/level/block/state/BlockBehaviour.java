// Stand-in for the game's net.minecraft.world.level.block.state.BlockBehaviour, written from what this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Only the id is kept; the stand-in draws, sounds and pushes nothing, and breaks any block at once. */
    public static final class Properties {
        public ResourceKey<Block> id;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            return this;
        }

        public Properties strength(float destroyTime) {
            return this;
        }

        public Properties sound(SoundType soundType) {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            return this;
        }
    }
}
