/*
 * Changes how a converter is drawn. At the end of extractRenderState, one preview is attached to
 * whichever render state Easy Villagers will draw, with renderZombieVillager passed as the zombie
 * flag. In submit, two redirects send both the villager and the zombie villager renderer calls to
 * submitOrVanilla, so either phase can be drawn by McaClientVillagerRenderer. The converter gate
 * guards only the attach step; both redirects always run.
 */
package com.valdalix.mcaevcompat.mixin.client;

import com.valdalix.mcaevcompat.client.McaClientVillagerRenderer;
import com.valdalix.mcaevcompat.config.CompatConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.ConverterRenderState;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.ZombieVillagerRenderer;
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
 * Draws the villager a converter holds with its MCA model, as MCA's zombie while zombified.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.render.ConverterRenderer", remap = false)
public abstract class ConverterRendererMixin {
    @Inject(
            method = "extractRenderState(Lde/maxhenkel/easyvillagers/blocks/tileentity/ConverterTileentity;Lde/maxhenkel/easyvillagers/blocks/tileentity/render/ConverterRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
            at = @At("TAIL"),
            require = 1
    )
    private void mcaEvCompat$extract(ConverterTileentity tile, ConverterRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay, CallbackInfo ci) {
        // With converter compatibility off, no preview is attached, though the submit redirects
        // below still run.
        if (!CompatConfig.shouldEnableConverterCompatibility()) {
            return;
        }
        // Easy Villagers draws either the zombie villager state or the villager state, never both.
        LivingEntityRenderState target = state.renderZombieVillager ? state.zombieVillagerRenderState : state.villagerRenderState;
        // The same flag that chose the target state tells attachBlockPreview whether it is
        // preparing the zombie form. The second boolean is false here and true in the incubator's
        // call.
        McaClientVillagerRenderer.attachBlockPreview(tile, target, state.renderZombieVillager, false, partialTick, target.lightCoords);
    }

    /**
     * Covers the phases before zombification and after curing, when the converter draws the
     * villager state.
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
        McaClientVillagerRenderer.submitOrVanilla(renderer, villagerRenderState, poseStack, submitNodeCollector, cameraRenderState);
    }

    /**
     * Covers the zombified phase, in which Easy Villagers calls the zombie villager renderer
     * instead.
     */
    @Redirect(
            method = "submit",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/ZombieVillagerRenderer;submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V"
            ),
            require = 1
    )
    private void mcaEvCompat$submitZombie(ZombieVillagerRenderer renderer, LivingEntityRenderState zombieVillagerRenderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // The zombie renderer goes to the same submitOrVanilla entry point as the villager
        // renderer.
        McaClientVillagerRenderer.submitOrVanilla(renderer, zombieVillagerRenderState, poseStack, submitNodeCollector, cameraRenderState);
    }
}
