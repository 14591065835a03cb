// Stand-in for the game's com.mojang.blaze3d.platform.InputConstants, written from what this mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE, KEY_RETURN = GLFW.GLFW_KEY_ENTER,
            KEY_LALT = GLFW.GLFW_KEY_LEFT_ALT, KEY_RALT = GLFW.GLFW_KEY_RIGHT_ALT;

    public static boolean isKeyDown(Window window, int key) { return window.held.contains(key); }
}
