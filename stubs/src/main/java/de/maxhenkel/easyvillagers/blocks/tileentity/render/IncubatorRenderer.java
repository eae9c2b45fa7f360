// Stand-in for Easy Villagers's IncubatorRenderer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/** Renders the baby an incubator grows. */
public class IncubatorRenderer {
    private final VillagerRenderer villagerRenderer = new VillagerRenderer();

    public void extractRenderState(IncubatorTileentity tile, IncubatorRenderState state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay overlay) {
        state.renderVillager = tile.getVillagerEntity() != null;
        if (state.renderVillager) {
            villagerRenderer.extractRenderState(tile.getVillagerEntity(), state.villagerRenderState, partialTick);
        }
    }

    public void submit(IncubatorRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.renderVillager) {
            villagerRenderer.submit(state.villagerRenderState, poseStack, collector, camera);
        }
    }
}
