// Stand-in for Easy Villagers's IncubatorRenderState: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

public class IncubatorRenderState extends VillagerRenderStateBase {
}
