/*
 * Pairs an entity renderer with the MCA villager render state prepared for it.
 */
package com.valdalix.mcaevcompat.client;

import net.conczin.mca.client.render.VillagerRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;

public record McaRenderPayload(EntityRenderer<?, ?> renderer, VillagerRenderState state) {
}
