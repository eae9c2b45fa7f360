/*
 * Lists the four config sound modes and supplies a translated display name for each.
 */
package com.valdalix.mcaevcompat.config;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.TranslatableEnum;

public enum StoredVillagerSoundMode implements TranslatableEnum {
    DEFAULT,
    MCA,
    EASY_VILLAGERS,
    MUTED;

    @Override
    public Component getTranslatedName() {
        // Example: EASY_VILLAGERS gives config.mca_ev_compat.value.sound.easy_villagers;
        // Locale.ROOT keeps the lowercasing independent of the system locale.
        return Component.translatable("config.mca_ev_compat.value.sound." + name().toLowerCase(Locale.ROOT));
    }
}
