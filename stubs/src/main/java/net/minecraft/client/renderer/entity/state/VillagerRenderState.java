// Stand-in for Minecraft's VillagerRenderState: only what mca_ev_compat calls.
package net.minecraft.client.renderer.entity.state;

public class VillagerRenderState extends LivingEntityRenderState {
}
