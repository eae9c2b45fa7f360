/*
 * Client mixin that redirects the villager render call inside TraderRenderer.renderTraderBase to
 * EasyVillagersRenderRedirects.renderVillagerOrMcaPreview and passes every original argument
 * through unchanged.
 */
package com.valdalix.easymcacompat.mixin.client;

import com.valdalix.easymcacompat.client.EasyVillagersRenderRedirects;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.render.TraderRenderer", remap = false)
public abstract class TraderRendererMixin {

    /**
     * The handler's parameters are the call's receiver followed by the target's arguments in
     * order. It is static, and with require = 0 a missing call site is skipped.
     */
    @Redirect(
            method = "renderTraderBase",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/VillagerRenderer;m_7392_(Lnet/minecraft/world/entity/Mob;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
            ),
            require = 0
    )
    private static void easyMcaCompat$renderMcaVillager(
            VillagerRenderer renderer,
            Mob mob,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        // That helper now does all the drawing at this call site, because the redirect replaces
        // the original invocation rather than wrapping it.
        EasyVillagersRenderRedirects.renderVillagerOrMcaPreview(renderer, mob, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
