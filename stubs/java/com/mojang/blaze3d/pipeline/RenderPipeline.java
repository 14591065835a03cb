// Stand-in for the game's com.mojang.blaze3d.pipeline.RenderPipeline, written from what this mod calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, DepthStencilState depthStencilState) {
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public record Snippet() {
    }

    public static final class Builder {
        private Identifier location;
        private DepthStencilState depth;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState depth) {
            this.depth = depth;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, depth);
        }
    }
}
