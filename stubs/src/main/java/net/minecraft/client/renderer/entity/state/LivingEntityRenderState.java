// Stand-in for Minecraft's LivingEntityRenderState: only what mca_ev_compat calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public boolean isBaby;
}
