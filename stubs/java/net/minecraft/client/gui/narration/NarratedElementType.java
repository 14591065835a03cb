// Stand-in for the game's net.minecraft.client.gui.narration.NarratedElementType, written from what this mod calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE, USAGE }
