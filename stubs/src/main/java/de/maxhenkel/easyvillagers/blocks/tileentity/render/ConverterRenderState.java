// Stand-in for Easy Villagers's ConverterRenderState: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;

/** A converter's state: the villager, or while zombified the zombie villager it has become. */
public class ConverterRenderState extends VillagerRenderStateBase {
    public final ZombieVillagerRenderState zombieVillagerRenderState = new ZombieVillagerRenderState();
    public boolean renderZombieVillager;
}
