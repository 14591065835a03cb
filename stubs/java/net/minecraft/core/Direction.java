// Stand-in for the game's net.minecraft.core.Direction, written from what this mod calls.
package net.minecraft.core;

public enum Direction {
    NORTH(2), SOUTH(0), WEST(1), EAST(3);

    private static final Direction[] HORIZONTAL = {SOUTH, WEST, NORTH, EAST};
    private final int horizontal;

    Direction(int horizontal) {
        this.horizontal = horizontal;
    }

    /** Yaw of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return horizontal * 90;
    }

    public static Direction fromYRot(double yRot) {
        return HORIZONTAL[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    public Direction getOpposite() {
        return HORIZONTAL[horizontal + 2 & 3];
    }
}
