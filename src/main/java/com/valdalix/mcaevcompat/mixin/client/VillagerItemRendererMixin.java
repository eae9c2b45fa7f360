/*
 * Hooks the villager item renderer. When extractArgument returns a VillagerRenderState built from
 * an ItemStack, McaClientVillagerRenderer.attachItemPreview receives both the stack and the state.
 * When submit later draws that state, its VillagerRenderer.submit call is rerouted to
 * McaClientVillagerRenderer.submitOrVanilla. Unlike the trader block hook, this file does no
 * config check. Both injections must match at least once (require = 1), or mixin application
 * fails.
 */
package com.valdalix.mcaevcompat.mixin.client;

import com.valdalix.mcaevcompat.client.McaClientVillagerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "de.maxhenkel.easyvillagers.items.render.VillagerSpecialRenderer", remap = false)
public abstract class VillagerItemRendererMixin {
    /**
     * RETURN injects before every return in extractArgument, so each state it hands back passes
     * through here.
     */
    @Inject(
            method = "extractArgument(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/client/renderer/entity/state/VillagerRenderState;",
            at = @At("RETURN"),
            require = 1
    )
    private void mcaEvCompat$extract(ItemStack itemStack, CallbackInfoReturnable<VillagerRenderState> cir) {
        VillagerRenderState renderState = cir.getReturnValue();
        // A null return gets no preview and is passed on unchanged. Partial tick is fixed at 0.0F,
        // whereas the block path forwards the frame's value.
        if (renderState != null) {
            // Packed light at full block and sky brightness
            McaClientVillagerRenderer.attachItemPreview(itemStack, renderState, false, 0.0F,
                    15728880);
        }
    }

    /**
     * Non-static, matching the instance submit method. The handler takes the VillagerRenderer
     * receiver first, then the call's original arguments, and hands all of them to
     * submitOrVanilla.
     */
    @Redirect(
            method = "submit(Lnet/minecraft/client/renderer/entity/state/VillagerRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;IIZI)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/VillagerRenderer;submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V"
            ),
            require = 1
    )
    private void mcaEvCompat$submit(VillagerRenderer instance, LivingEntityRenderState livingEntityRenderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        McaClientVillagerRenderer.submitOrVanilla(instance, livingEntityRenderState, poseStack, submitNodeCollector, cameraRenderState);
    }
}
