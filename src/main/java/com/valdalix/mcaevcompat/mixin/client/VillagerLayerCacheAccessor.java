/*
 * Exposes VillagerLayer's two static caches: TEXTURE_CACHE, which maps String keys to Identifiers,
 * and TEXTURE_EXIST_CACHE, which records a Boolean for each Identifier. Mixin generates both
 * getters, so the AssertionError bodies never run once the mixin is applied.
 */
package com.valdalix.mcaevcompat.mixin.client;

import java.util.Map;

import net.conczin.mca.client.render.layer.VillagerLayer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = VillagerLayer.class, remap = false)
public interface VillagerLayerCacheAccessor {
    @Accessor("TEXTURE_CACHE")
    static Map<String, Identifier> mcaEvCompat$getTextureCache() {
        throw new AssertionError();
    }

    @Accessor("TEXTURE_EXIST_CACHE")
    static Map<Identifier, Boolean> mcaEvCompat$getTextureExistCache() {
        throw new AssertionError();
    }
}
