// Stand-in for the game's net.minecraft.client.model.geom.ModelPart, written from what this mod calls.
// Pose fields are in pixels (1/16 block) and radians; vertices are in blocks, UVs in 0..1.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public void translateAndRotate(PoseStack poses) {
        poses.translate(x / 16, y / 16, z / 16);
        poses.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        poses.scale(xScale, yScale, zScale);
    }

    /** Calls the visitor for every cube of the visible parts; paths join child names, e.g. "/body/head/mesh/hat". */
    public void visit(PoseStack poses, Visitor visitor) {
        visit(poses, visitor, "");
    }

    private void visit(PoseStack poses, Visitor visitor, String path) {
        if (!visible) return;
        poses.pushPose();
        translateAndRotate(poses);
        for (int i = 0; i < cubes.size(); i++) visitor.visit(poses.last(), path, i, cubes.get(i));
        children.forEach((name, child) -> child.visit(poses, visitor, path + "/" + name));
        poses.popPose();
    }

    public void getExtentsForGui(PoseStack poses, Consumer<Vector3fc> output) {
        visit(poses, (pose, path, index, cube) -> {
            for (Polygon polygon : cube.polygons) {
                for (Vertex v : polygon.vertices()) output.accept(pose.pose().transformPosition(v.worldX(), v.worldY(), v.worldZ(), new Vector3f()));
            }
        });
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public record Vertex(float worldX, float worldY, float worldZ, float u, float v) {
    }

    public record Polygon(Vertex[] vertices) {
    }

    /** A box with six textured faces unwrapped from (u, v) like the player skin: top and bottom, then right, front, left, back. */
    public static final class Cube {
        public final Polygon[] polygons;

        public Cube(int u, int v, float x, float y, float z, int w, int h, int d, float grow, float texWidth, float texHeight) {
            float[] xs = {(x - grow) / 16, (x + w + grow) / 16};
            float[] ys = {(y - grow) / 16, (y + h + grow) / 16};
            float[] zs = {(z - grow) / 16, (z + d + grow) / 16};
            // Each face: texture rectangle, then the corners under its top-left, top-right,
            // bottom-right and bottom-left as x/y/z index bits (4 = x1, 2 = y1, 1 = z1).
            // Front faces -z, the part's right side is -x and y grows downward.
            int[][] faces = {
                    {u + d, v, w, d, 1, 5, 4, 0},
                    {u + d + w, v, w, d, 2, 6, 7, 3},
                    {u, v + d, d, h, 1, 0, 2, 3},
                    {u + d, v + d, w, h, 0, 4, 6, 2},
                    {u + d + w, v + d, d, h, 4, 5, 7, 6},
                    {u + 2 * d + w, v + d, w, h, 5, 1, 3, 7}
            };
            polygons = new Polygon[6];
            for (int f = 0; f < 6; f++) {
                int[] face = faces[f];
                Vertex[] vertices = new Vertex[4];
                for (int c = 0; c < 4; c++) {
                    int corner = face[4 + c];
                    float cu = face[0] + (c == 1 || c == 2 ? face[2] : 0);
                    float cv = face[1] + (c >= 2 ? face[3] : 0);
                    vertices[c] = new Vertex(xs[corner >> 2], ys[corner >> 1 & 1], zs[corner & 1], cu / texWidth, cv / texHeight);
                }
                polygons[f] = new Polygon(vertices);
            }
        }
    }
}
