/*
 * Hooks the trader block renderer in two places. After extractRenderState fills a
 * TraderRenderState, its villager state goes to McaClientVillagerRenderer.attachBlockPreview, but
 * only when the config flag for that tile type is on. Later, the VillagerRenderer.submit call in
 * submitTraderBase is rerouted to McaClientVillagerRenderer.submitOrVanilla with the same
 * arguments. Both injections use require = 1, so mixin application fails if either target cannot
 * be matched.
 */
package com.valdalix.mcaevcompat.mixin.client;

import com.valdalix.mcaevcompat.client.McaClientVillagerRenderer;
import com.valdalix.mcaevcompat.config.CompatConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.AutoTraderTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.TraderRenderState;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap off, the method names and descriptors below are matched exactly as written.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.render.TraderRendererBase", remap = false)
public abstract class TraderRendererMixin {
    /**
     * Runs at TAIL, after the original method has filled the state, so the attach step sees the
     * final villagerRenderState and its lightCoords.
     */
    @Inject(
            method = "extractRenderState(Lde/maxhenkel/easyvillagers/blocks/tileentity/TraderTileentityBase;Lde/maxhenkel/easyvillagers/blocks/tileentity/render/TraderRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
            at = @At("TAIL"),
            require = 1
    )
    private void mcaEvCompat$extract(TraderTileentityBase tile, TraderRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay, CallbackInfo ci) {
        // AutoTraderTileentity tiles are gated by their own flag, and every other
        // TraderTileentityBase uses the plain trader flag.
        boolean shouldEnable = tile instanceof AutoTraderTileentity
                ? CompatConfig.shouldEnableAutoTraderCompatibility()
                : CompatConfig.shouldEnableTraderCompatibility();
        if (shouldEnable) {
            // Passes the frame's partialTick and the light already extracted into the villager
            // state, so the preview is lit the same way as the villager on the block.
            McaClientVillagerRenderer.attachBlockPreview(tile, state.villagerRenderState, false, false, partialTick, state.villagerRenderState.lightCoords);
        }
    }

    /**
     * Replaces the single VillagerRenderer.submit call inside submitTraderBase. The handler
     * receives the call's receiver first, followed by the original arguments. It is static to
     * match submitTraderBase, because a redirect handler must share its target method's
     * static-ness.
     */
    @Redirect(
            method = "submitTraderBase",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/VillagerRenderer;submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V"
            ),
            require = 1
    )
    private static void mcaEvCompat$submit(VillagerRenderer renderer, LivingEntityRenderState villagerRenderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        McaClientVillagerRenderer.submitOrVanilla(renderer, villagerRenderState, poseStack, submitNodeCollector, cameraRenderState);
    }
}
