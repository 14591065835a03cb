// Stand-in for the game's net.minecraft.client.input.KeyEvent, written from what this mod calls.
package net.minecraft.client.input;

/** A key press: GLFW key code and GLFW modifier bits. */
public record KeyEvent(int key, int modifiers) {
}
