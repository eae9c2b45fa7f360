// Stand-in for Easy Villagers's BreederRenderer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/** Renders the two parents a breeder holds. */
public class BreederRenderer {
    private final VillagerRenderer villagerRenderer = new VillagerRenderer();

    public void extractRenderState(BreederTileentity tile, BreederRenderState state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay overlay) {
        state.hasVillager1 = tile.getVillagerEntity1() != null;
        state.hasVillager2 = tile.getVillagerEntity2() != null;
        if (state.hasVillager1) {
            villagerRenderer.extractRenderState(tile.getVillagerEntity1(), state.villagerRenderState1, partialTick);
        }
        if (state.hasVillager2) {
            villagerRenderer.extractRenderState(tile.getVillagerEntity2(), state.villagerRenderState2, partialTick);
        }
    }

    public void submit(BreederRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.hasVillager1) {
            villagerRenderer.submit(state.villagerRenderState1, poseStack, collector, camera);
        }
        if (state.hasVillager2) {
            villagerRenderer.submit(state.villagerRenderState2, poseStack, collector, camera);
        }
    }
}
