// Stand-in for the game's com.mojang.blaze3d.vertex.VertexConsumer, written from what this mod calls.
// Records each vertex's transformed position so a run can read what was built.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fc;
import org.joml.Matrix4fc;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class VertexConsumer {
    public final List<Vector3f> positions = new ArrayList<>();

    public VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
        positions.add(pose.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    public VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        positions.add(new Vector3f(p.x, p.y, 0));
        return this;
    }

    public VertexConsumer setColor(int argb) {
        return this;
    }
}
