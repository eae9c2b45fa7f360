// Stand-in for Minecraft's ZombieVillagerRenderer: only what mca_ev_compat calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ZombieVillagerRenderState;
import net.minecraft.world.entity.LivingEntity;

/** Draws a zombie villager; it draws nothing here. */
public class ZombieVillagerRenderer extends LivingEntityRenderer<LivingEntity, ZombieVillagerRenderState> {
    @Override
    public ZombieVillagerRenderState createRenderState() {
        return new ZombieVillagerRenderState();
    }
}
