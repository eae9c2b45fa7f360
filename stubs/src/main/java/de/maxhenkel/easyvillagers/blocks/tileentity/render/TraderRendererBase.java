// Stand-in for Easy Villagers's TraderRendererBase: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/** Renders the villager a trader block holds. */
public class TraderRendererBase {
    private static final VillagerRenderer VILLAGER_RENDERER = new VillagerRenderer();

    public void extractRenderState(TraderTileentityBase tile, TraderRenderState state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay overlay) {
        EasyVillagerEntity villager = tile.getVillagerEntity();
        state.hasVillager = villager != null;
        if (villager != null) {
            VILLAGER_RENDERER.extractRenderState(villager, state.villagerRenderState, partialTick);
            state.villagerRenderState.lightCoords = 15728880;
        }
    }

    public static void submitTraderBase(TraderRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.hasVillager) {
            VILLAGER_RENDERER.submit(state.villagerRenderState, poseStack, collector, camera);
        }
    }
}
