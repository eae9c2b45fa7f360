// Stand-in for Easy Villagers's ConverterRenderer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.ZombieVillagerRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/** Renders the villager a converter holds, as a zombie villager from the zombify time until the convert time. */
public class ConverterRenderer {
    private final VillagerRenderer villagerRenderer = new VillagerRenderer();
    private final ZombieVillagerRenderer zombieVillagerRenderer = new ZombieVillagerRenderer();

    public void extractRenderState(ConverterTileentity tile, ConverterRenderState state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay overlay) {
        state.renderVillager = tile.getVillagerEntity() != null;
        state.renderZombieVillager = state.renderVillager && tile.getTimer() >= ConverterTileentity.getZombifyTime()
                && tile.getTimer() < ConverterTileentity.getConvertTime();
        if (state.renderZombieVillager) {
            zombieVillagerRenderer.extractRenderState(tile.getVillagerEntity(), state.zombieVillagerRenderState, partialTick);
        } else if (state.renderVillager) {
            villagerRenderer.extractRenderState(tile.getVillagerEntity(), state.villagerRenderState, partialTick);
        }
    }

    public void submit(ConverterRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.renderZombieVillager) {
            zombieVillagerRenderer.submit(state.zombieVillagerRenderState, poseStack, collector, camera);
        } else if (state.renderVillager) {
            villagerRenderer.submit(state.villagerRenderState, poseStack, collector, camera);
        }
    }
}
