/*
 * Renders the stored MCA villager preview in place of an Easy Villagers block's villager entity.
 * It falls back to the supplied VillagerRenderer only when no preview was drawn and the entity is
 * a vanilla Villager.
 */
package com.valdalix.easymcacompat.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;

public final class EasyVillagersRenderRedirects {
    private EasyVillagersRenderRedirects() {
    }

    public static void renderVillagerOrMcaPreview(VillagerRenderer renderer, Mob villager, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // A true result means a mapped visual stack was found and drawn, so returning here keeps
        // the block's own villager from being drawn underneath it.
        if (McaClientVillagerRenderer.renderMappedBlockEntity(villager, poseStack, bufferSource, packedLight)) {
            return;
        }

        // A Mob that is not a Villager and has no drawn preview renders nothing.
        if (villager instanceof Villager vanillaVillager) {
            renderer.m_7392_(vanillaVillager, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }
    }
}
