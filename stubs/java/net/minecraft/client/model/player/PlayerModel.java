// Stand-in for the game's net.minecraft.client.model.player.PlayerModel, written from what this mod calls.
// One box per part plus its outer-layer child, on the 64x64 skin layout with classic or slim arms.
package net.minecraft.client.model.player;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class PlayerModel {
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        float g = deformation.grow();
        int arm = slim ? 3 : 4;
        Map<String, PartDefinition> parts = new LinkedHashMap<>();
        part(parts, "head", 0, 0, 0, 0, "hat", 32, 0, -4, -8, -4, 8, 8, 8, g, g + .5f);
        part(parts, "body", 0, 0, 16, 16, "jacket", 16, 32, -4, 0, -2, 8, 12, 4, g, g + .25f);
        part(parts, "right_arm", -5, 2, 40, 16, "right_sleeve", 40, 32, slim ? -2 : -3, -2, -2, arm, 12, 4, g, g + .25f);
        part(parts, "left_arm", 5, 2, 32, 48, "left_sleeve", 48, 48, -1, -2, -2, arm, 12, 4, g, g + .25f);
        part(parts, "right_leg", -1.9f, 12, 0, 16, "right_pants", 0, 32, -2, 0, -2, 4, 12, 4, g, g + .25f);
        part(parts, "left_leg", 1.9f, 12, 16, 48, "left_pants", 0, 48, -2, 0, -2, 4, 12, 4, g, g + .25f);
        return new MeshDefinition(new PartDefinition(0, 0, List.of(), parts));
    }

    /** A part and its overlay child share one box shape. */
    private static void part(Map<String, PartDefinition> parts, String name, float px, float py, int u, int v, String overlay, int ou, int ov,
            float x, float y, float z, int w, int h, int d, float grow, float outer) {
        PartDefinition layer = new PartDefinition(0, 0, List.<float[]>of(new float[]{ou, ov, x, y, z, w, h, d, outer}), Map.of());
        parts.put(name, new PartDefinition(px, py, List.<float[]>of(new float[]{u, v, x, y, z, w, h, d, grow}), Map.of(overlay, layer)));
    }
}
