// Stand-in for MCA's VillagerLayer: only what mca_ev_compat calls.
package net.conczin.mca.client.render.layer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** MCA's clothing and hair layers, with their texture caches. */
public class VillagerLayer {
    private static final Map<String, Identifier> TEXTURE_CACHE = new HashMap<>();
    private static final Map<Identifier, Boolean> TEXTURE_EXIST_CACHE = new HashMap<>();

    public static Identifier texture(String id) {
        Identifier texture = TEXTURE_CACHE.computeIfAbsent(id, Identifier::parse);
        TEXTURE_EXIST_CACHE.put(texture, true);
        return texture;
    }

    public static int cacheSize() {
        return TEXTURE_CACHE.size() + TEXTURE_EXIST_CACHE.size();
    }
}
