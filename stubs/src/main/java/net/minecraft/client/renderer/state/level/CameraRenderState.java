// Stand-in for Minecraft's CameraRenderState: only what mca_ev_compat calls.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
