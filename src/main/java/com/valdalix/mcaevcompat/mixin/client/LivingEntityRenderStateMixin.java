/*
 * Adds one payload field to every LivingEntityRenderState, which code reads or replaces by casting
 * the state to McaRenderPayloadHolder.
 */
package com.valdalix.mcaevcompat.mixin.client;

import com.valdalix.mcaevcompat.client.McaRenderPayload;
import com.valdalix.mcaevcompat.client.McaRenderPayloadHolder;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateMixin implements McaRenderPayloadHolder {
    @Unique private McaRenderPayload mcaEvCompat$payload;

    @Override
    public McaRenderPayload mcaEvCompat$getPayload() {
        return mcaEvCompat$payload;
    }

    @Override
    public void mcaEvCompat$setPayload(McaRenderPayload payload) {
        this.mcaEvCompat$payload = payload;
    }
}
