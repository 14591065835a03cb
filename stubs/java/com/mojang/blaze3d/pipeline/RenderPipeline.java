// Stand-in for the game's com.mojang.blaze3d.pipeline.RenderPipeline, written from what this mod calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

/**
 * Builder drops snippets and settings; the game's pipeline keeps them.
 */
public record RenderPipeline() {
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public record Snippet() {
    }

    public static final class Builder {
        public Builder withLocation(Identifier location) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState depth) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline();
        }
    }
}
