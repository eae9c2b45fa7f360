/*
 * Changes how an incubator is drawn at two points. At the end of extractRenderState, a preview is
 * attached to the incubator's single villager render state, with the current partial tick and
 * light. In submit, every VillagerRenderer.submit call is passed to submitOrVanilla. The incubator
 * gate guards only the attach step.
 */
package com.valdalix.mcaevcompat.mixin.client;

import com.valdalix.mcaevcompat.client.McaClientVillagerRenderer;
import com.valdalix.mcaevcompat.config.CompatConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.IncubatorRenderState;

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
 * Draws the baby an incubator grows with its MCA model at its current growth.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.render.IncubatorRenderer", remap = false)
public abstract class IncubatorRendererMixin {
    /**
     * Runs at TAIL, after Easy Villagers has filled villagerRenderState, so its lightCoords are
     * already set.
     */
    @Inject(
            method = "extractRenderState(Lde/maxhenkel/easyvillagers/blocks/tileentity/IncubatorTileentity;Lde/maxhenkel/easyvillagers/blocks/tileentity/render/IncubatorRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
            at = @At("TAIL"),
            require = 1
    )
    private void mcaEvCompat$extract(IncubatorTileentity tile, IncubatorRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay, CallbackInfo ci) {
        if (CompatConfig.shouldEnableIncubatorCompatibility()) {
            // Passes false for the zombie flag and true for the second boolean, which the
            // converter passes as false.
            McaClientVillagerRenderer.attachBlockPreview(tile, state.villagerRenderState, false, true, partialTick, state.villagerRenderState.lightCoords);
        }
    }

    /**
     * Every matching call in submit is redirected; require = 1 fails mixin application if there is
     * none.
     */
    @Redirect(
            method = "submit",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/VillagerRenderer;submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V"
            ),
            require = 1
    )
    private void mcaEvCompat$submit(VillagerRenderer renderer, LivingEntityRenderState villagerRenderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // With no preview attached, this call gets the same arguments the vanilla renderer would
        // have had.
        McaClientVillagerRenderer.submitOrVanilla(renderer, villagerRenderState, poseStack, submitNodeCollector, cameraRenderState);
    }
}
