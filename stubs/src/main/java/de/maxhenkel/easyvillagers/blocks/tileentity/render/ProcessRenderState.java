// Stand-in for Easy Villagers's ProcessRenderState: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;

/** The state of a converter or incubator: the villager it holds, zombified while the converter says so. */
public class ProcessRenderState {
    public final VillagerRenderState villagerRenderState = new VillagerRenderState();
    public boolean hasVillager;
    public boolean zombie;
}
