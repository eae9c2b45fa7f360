// Stand-in for NeoForge's TranslatableEnum: only what mca_ev_compat calls.
package net.neoforged.neoforge.common;

import net.minecraft.network.chat.Component;

public interface TranslatableEnum {
    Component getTranslatedName();
}
