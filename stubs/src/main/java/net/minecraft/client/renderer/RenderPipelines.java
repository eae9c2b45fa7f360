// Stand-in for Minecraft's RenderPipelines: only what mca_ev_compat calls.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    /**
     * A plain name here; in Minecraft this is a render pipeline object.
     */
    public static final String GUI_TEXTURED = "gui_textured";

    private RenderPipelines() {
    }
}
