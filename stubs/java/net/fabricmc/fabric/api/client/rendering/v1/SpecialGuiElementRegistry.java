// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry, written from what this mod calls.
// Keeps the picture-in-picture renderer factories; the GUI host asks it for the renderer of a state.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public final class SpecialGuiElementRegistry {
    private static final List<Factory> FACTORIES = new ArrayList<>();
    private static List<PictureInPictureRenderer<?>> renderers;

    public static void register(Factory factory) {
        FACTORIES.add(factory);
        renderers = null;
    }

    /** Host side: the registered renderer whose state class is the state's class, or null. Renderers are made on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends PictureInPictureRenderState> PictureInPictureRenderer<T> rendererFor(T state) {
        if (renderers == null) renderers = FACTORIES.stream().<PictureInPictureRenderer<?>>map(f -> f.create(new Context())).toList();
        for (PictureInPictureRenderer<?> renderer : renderers) {
            if (renderer.getRenderStateClass() == state.getClass()) return (PictureInPictureRenderer<T>) renderer;
        }
        return null;
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    public record Context() {
    }
}
