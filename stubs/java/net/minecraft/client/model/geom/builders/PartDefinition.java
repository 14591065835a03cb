// Stand-in for the game's net.minecraft.client.model.geom.builders.PartDefinition, written from what this mod calls.
// A box is {u, v, x, y, z, width, height, depth, grow} in texture pixels and model pixels.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public record PartDefinition(float x, float y, List<float[]> boxes, Map<String, PartDefinition> children) {
    public ModelPart bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (float[] b : boxes) {
            cubes.add(new ModelPart.Cube((int) b[0], (int) b[1], b[2], b[3], b[4], (int) b[5], (int) b[6], (int) b[7], b[8], texWidth, texHeight));
        }
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(cubes, parts);
        part.setPos(x, y, 0);
        return part;
    }
}
