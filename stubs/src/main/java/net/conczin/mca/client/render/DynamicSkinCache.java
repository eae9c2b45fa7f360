// Stand-in for MCA's DynamicSkinCache: only what mca_ev_compat calls.
package net.conczin.mca.client.render;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** MCA's caches of generated skin textures. */
public final class DynamicSkinCache {
    private static final Set<String> INCOMPLETE_CACHE = new HashSet<>();
    private static final Set<String> INCOMPLETE_FACE_CACHE = new HashSet<>();
    private static final Map<String, Identifier> CACHE = new HashMap<>();
    private static final Map<String, Identifier> FACE_CACHE = new HashMap<>();

    private DynamicSkinCache() {
    }

    /** Remembers a generated texture for a villager's looks. */
    public static Identifier get(String looks) {
        // No texture is generated here, unlike MCA, which builds one for these looks.
        return CACHE.computeIfAbsent(looks, key -> Identifier.fromNamespaceAndPath("mca", "dynamic/" + Integer.toHexString(key.hashCode())));
    }

    public static int size() {
        return INCOMPLETE_CACHE.size() + INCOMPLETE_FACE_CACHE.size() + CACHE.size() + FACE_CACHE.size();
    }
}
