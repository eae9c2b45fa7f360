// Stand-in for Minecraft's VillagerRenderer: only what mca_ev_compat calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;

public class VillagerRenderer extends LivingEntityRenderer<Villager, VillagerRenderState> {
    @Override
    public VillagerRenderState createRenderState() {
        return new VillagerRenderState();
    }

    /**
     * Fills only the type and baby flag, unlike Minecraft's fuller extraction.
     */
    @Override
    public void extractRenderState(Villager entity, VillagerRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.isBaby = entity.isBaby();
    }
}
