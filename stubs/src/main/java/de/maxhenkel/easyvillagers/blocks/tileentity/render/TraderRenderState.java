// Stand-in for Easy Villagers's TraderRenderState: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

public class TraderRenderState {
    public final VillagerRenderState villagerRenderState = new VillagerRenderState();
    public boolean hasVillager;
}
