// Stand-in for the game's net.minecraft.client.renderer.feature.ModelFeatureRenderer, written from what this mod calls.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    public record CrumblingOverlay() {
    }
}
