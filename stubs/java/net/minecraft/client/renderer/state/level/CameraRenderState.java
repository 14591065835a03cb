// Stand-in for the game's camera render state, written from what this mod calls.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
