/*
 * Changes how a breeder is drawn at two points. At the end of Easy Villagers' extractRenderState,
 * each parent slot's preview is attached to its matching villager render state. In submit, every
 * VillagerRenderer.submit call is passed to submitOrVanilla instead. The breeder config gate
 * guards only the attach step, so the redirect runs even with breeder compatibility off.
 */
package com.valdalix.mcaevcompat.mixin.client;

import com.valdalix.mcaevcompat.client.McaClientVillagerRenderer;
import com.valdalix.mcaevcompat.config.CompatConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.BreederRenderState;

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
 * Draws each parent a breeder holds with its own MCA model.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.render.BreederRenderer", remap = false)
public abstract class BreederRendererMixin {
    /**
     * At TAIL, Easy Villagers has already filled both render states, including the lightCoords
     * read below.
     */
    @Inject(
            method = "extractRenderState(Lde/maxhenkel/easyvillagers/blocks/tileentity/BreederTileentity;Lde/maxhenkel/easyvillagers/blocks/tileentity/render/BreederRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
            at = @At("TAIL"),
            require = 1
    )
    private void mcaEvCompat$extract(BreederTileentity tile, BreederRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay, CallbackInfo ci) {
        if (CompatConfig.shouldEnableBreederCompatibility()) {
            // Parent index 0 pairs with villagerRenderState1 and index 1 with
            // villagerRenderState2. The light value Easy Villagers computed for each state is
            // passed along.
            McaClientVillagerRenderer.attachBreederPreview(tile, 0, state.villagerRenderState1, partialTick, state.villagerRenderState1.lightCoords);
            McaClientVillagerRenderer.attachBreederPreview(tile, 1, state.villagerRenderState2, partialTick, state.villagerRenderState2.lightCoords);
        }
    }

    /**
     * Replaces every matching call inside submit; require = 1 fails mixin application if none is
     * found.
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
        // Receives the same arguments the vanilla call would have had.
        McaClientVillagerRenderer.submitOrVanilla(renderer, villagerRenderState, poseStack, submitNodeCollector, cameraRenderState);
    }
}
