/*
 * Client mixin that can take over item rendering of villager stacks at the head of renderByItem,
 * cancelling the original only when the MCA renderer reports that it drew something.
 */
package com.valdalix.easymcacompat.mixin.client;

import com.valdalix.easymcacompat.CompatLogic;
import com.valdalix.easymcacompat.client.McaClientVillagerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "de.maxhenkel.easyvillagers.items.render.VillagerItemRenderer", remap = false)
public abstract class VillagerItemRendererMixin {

    @Inject(
            method = "renderByItem",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void easyMcaCompat$renderMcaVillager(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay,
            CallbackInfo ci
    ) {
        // Stacks that CompatLogic does not claim fall straight through to the original renderer.
        if (!CompatLogic.shouldHandleStack(stack)) {
            return;
        }

        // Only a true result cancels. On false the original renderByItem still runs, and
        // displayContext and packedOverlay are not passed on.
        if (McaClientVillagerRenderer.renderItem(stack, poseStack, bufferSource, packedLight)) {
            ci.cancel();
        }
    }
}
