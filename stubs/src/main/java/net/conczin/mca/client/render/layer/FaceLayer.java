// Stand-in for MCA's FaceLayer: only what mca_ev_compat calls.
package net.conczin.mca.client.render.layer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** MCA's face layer, with its cache of generated eye textures. */
public class FaceLayer {
    private static final Map<String, Identifier> EYE_TEXTURES = new HashMap<>();

    public static Identifier eyeTexture(String looks) {
        return EYE_TEXTURES.computeIfAbsent(looks, key -> Identifier.fromNamespaceAndPath("mca", "eyes/" + Integer.toHexString(key.hashCode())));
    }

    public static void clearGeneratedEyeTextureCache() {
        EYE_TEXTURES.clear();
    }

    public static int cacheSize() {
        return EYE_TEXTURES.size();
    }
}
