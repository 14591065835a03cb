/*
 * Builds, once per arm width, an immutable list of the six face rectangles of each body part's
 * inner and outer box on the skin atlas. It also answers which face covers a given pixel. create
 * places each part by calling box with its atlas origin and cuboid size, faces picks the classic
 * or slim list, and face scans it for the first rectangle on the requested layer that holds the
 * point.
 */
package dev.teltanix.plushies.studio;

import java.util.ArrayList;
import java.util.List;

/**
 * Exact outer/inner face rectangles on both Minecraft skin-atlas layouts.
 */
public final class SkinLayout {

    public record Face(Bone bone, boolean outer, String side, int x, int y, int width, int height) {
        public boolean contains(int px, int py) {
            // Half-open bounds: the Head Top face at (8,0), 8 wide, covers x 8 to 15 but not 16.
            return px >= x && py >= y && px < x + width && py < y + height;
        }
    }

    private static final List<Face> CLASSIC = create(false);
    private static final List<Face> SLIM = create(true);

    private SkinLayout() {
    }

    public static List<Face> faces(boolean slimArms) {
        return slimArms ? SLIM : CLASSIC;
    }

    /**
     * Returns null where no face of that layer covers the pixel, such as unused atlas areas.
     */
    public static Face face(int x, int y, boolean outer, boolean slimArms) {
        return faces(slimArms).stream()
                .filter(f -> f.outer() == outer && f.contains(x, y))
                .findFirst()
                .orElse(null);
    }

    private static List<Face> create(boolean slim) {
        ArrayList<Face> result = new ArrayList<>();
        // Slim arms are 3 wide instead of 4, so the Bottom, Left and Back faces of every arm box
        // sit one pixel further left.
        int arm = slim ? 3 : 4;
        box(result, Bone.HEAD, 0, 0, 8, 8, 8, false);
        box(result, Bone.HEAD, 32, 0, 8, 8, 8, true);
        box(result, Bone.BODY, 16, 16, 8, 12, 4, false);
        box(result, Bone.BODY, 16, 32, 8, 12, 4, true);
        box(result, Bone.RIGHT_ARM, 40, 16, arm, 12, 4, false);
        box(result, Bone.RIGHT_ARM, 40, 32, arm, 12, 4, true);
        box(result, Bone.LEFT_ARM, 32, 48, arm, 12, 4, false);
        box(result, Bone.LEFT_ARM, 48, 48, arm, 12, 4, true);
        box(result, Bone.RIGHT_LEG, 0, 16, 4, 12, 4, false);
        box(result, Bone.RIGHT_LEG, 0, 32, 4, 12, 4, true);
        box(result, Bone.LEFT_LEG, 16, 48, 4, 12, 4, false);
        box(result, Bone.LEFT_LEG, 0, 48, 4, 12, 4, true);
        return List.copyOf(result);
    }

    /**
     * Unwraps a w×h×d cuboid: Top and Bottom start d pixels in on the first row, and Right, Front,
     * Left and Back follow below it. The head at (0,0) with all sizes 8 gives Top (8,0), Bottom
     * (16,0), Right (0,8), Front (8,8), Left (16,8) and Back (24,8).
     */
    private static void box(List<Face> list, Bone bone, int x, int y, int w, int h, int d, boolean outer) {
        list.add(new Face(bone, outer, "Top", x + d, y, w, d));
        list.add(new Face(bone, outer, "Bottom", x + d + w, y, w, d));
        list.add(new Face(bone, outer, "Right", x, y + d, d, h));
        list.add(new Face(bone, outer, "Front", x + d, y + d, w, h));
        list.add(new Face(bone, outer, "Left", x + d + w, y + d, d, h));
        list.add(new Face(bone, outer, "Back", x + 2 * d + w, y + d, w, h));
    }
}
