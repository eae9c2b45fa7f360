// Stand-in for Minecraft's ZombieVillagerRenderState: only what mca_ev_compat calls.
package net.minecraft.client.renderer.entity.state;

public class ZombieVillagerRenderState extends LivingEntityRenderState {
}
