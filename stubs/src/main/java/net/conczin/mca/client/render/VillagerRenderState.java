// Stand-in for MCA's VillagerRenderState: only what mca_ev_compat calls.
package net.conczin.mca.client.render;

/** MCA's render state: the vanilla villager state plus the MCA villager it was extracted from. */
public class VillagerRenderState extends net.minecraft.client.renderer.entity.state.VillagerRenderState {
    public net.minecraft.world.entity.LivingEntity villager;
}
