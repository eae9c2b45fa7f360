// Stand-in for Minecraft's ModelFeatureRenderer: only what mca_ev_compat calls.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay() {
    }
}
