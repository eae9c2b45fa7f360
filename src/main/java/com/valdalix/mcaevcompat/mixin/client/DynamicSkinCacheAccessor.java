/*
 * Exposes four static collections of DynamicSkinCache to this mod's code: the two incomplete sets,
 * and the two maps that resolve keys to Identifiers for the whole skin and for the face. Mixin
 * generates each getter's body, so the AssertionError is never reached once the mixin is applied.
 * The wildcard key types let callers read entries or remove them without naming the cache's key
 * type.
 */
package com.valdalix.mcaevcompat.mixin.client;

import java.util.Map;
import java.util.Set;

import net.conczin.mca.client.render.DynamicSkinCache;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = DynamicSkinCache.class, remap = false)
public interface DynamicSkinCacheAccessor {
    @Accessor("INCOMPLETE_CACHE")
    static Set<?> mcaEvCompat$getIncompleteCache() {
        throw new AssertionError();
    }

    @Accessor("INCOMPLETE_FACE_CACHE")
    static Set<?> mcaEvCompat$getIncompleteFaceCache() {
        throw new AssertionError();
    }

    @Accessor("CACHE")
    static Map<?, Identifier> mcaEvCompat$getCache() {
        throw new AssertionError();
    }

    @Accessor("FACE_CACHE")
    static Map<?, Identifier> mcaEvCompat$getFaceCache() {
        throw new AssertionError();
    }
}
