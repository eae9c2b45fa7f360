// Stand-in for Easy Villagers's BreederRenderState: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

public class BreederRenderState {
    public final VillagerRenderState villagerRenderState1 = new VillagerRenderState();
    public final VillagerRenderState villagerRenderState2 = new VillagerRenderState();
    public boolean hasVillager1;
    public boolean hasVillager2;
}
