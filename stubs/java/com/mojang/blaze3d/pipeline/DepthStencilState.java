// Stand-in for the game's com.mojang.blaze3d.pipeline.DepthStencilState, written from what this mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
