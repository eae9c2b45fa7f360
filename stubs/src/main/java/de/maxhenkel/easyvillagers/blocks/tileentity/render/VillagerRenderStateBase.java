// Stand-in for Easy Villagers's VillagerRenderStateBase: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

/** The render state of a block that shows the villager it holds. */
public class VillagerRenderStateBase {
    public final VillagerRenderState villagerRenderState = new VillagerRenderState();
    public boolean renderVillager;
}
