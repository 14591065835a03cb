// Stand-in for the game's net.minecraft.client.input.MouseButtonInfo, written from what this mod calls.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
