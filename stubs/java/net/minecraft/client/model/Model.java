// Stand-in for the game's net.minecraft.client.model.Model, written from what this mod calls.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;

    /**
     * Ignores renderType, which the game's Model stores for its renderType lookup.
     */
    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
    }

    public ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
    }
}
