// Stand-in for Minecraft's PotionContents: only what mca_ev_compat calls.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;

/** The potion a potion item holds, by id. */
public record PotionContents(String potion) {
    public static final Codec<PotionContents> CODEC = Codec.STRING.xmap(PotionContents::new, PotionContents::potion);
}
