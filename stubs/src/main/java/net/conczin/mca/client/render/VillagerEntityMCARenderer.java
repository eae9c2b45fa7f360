// Stand-in for MCA's VillagerEntityMCARenderer: only what mca_ev_compat calls.
package net.conczin.mca.client.render;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/** MCA's renderer for its villagers and zombie villagers; it draws nothing here. */
public class VillagerEntityMCARenderer extends LivingEntityRenderer<LivingEntity, VillagerRenderState> {
    @Override
    public VillagerRenderState createRenderState() {
        return new VillagerRenderState();
    }

    @Override
    public void extractRenderState(LivingEntity entity, VillagerRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.villager = entity;
        state.isBaby = entity.isBaby();
        // Drawing needs the villager's generated skin, eyes and clothing textures.
        if (entity instanceof net.conczin.mca.entity.VillagerLike<?> villager) {
            String looks = villager.getSkin() + "|" + villager.getGenetics().getGene("GeneSkin");
            DynamicSkinCache.get(looks);
            net.conczin.mca.client.render.layer.FaceLayer.eyeTexture(looks);
            net.conczin.mca.client.render.layer.VillagerLayer.texture(villager.getClothes());
        }
    }
}
