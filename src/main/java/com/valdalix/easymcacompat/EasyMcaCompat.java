/*
 * Mod entry point. The constructor only logs whether easy_villagers and mca are loaded and warns
 * when either is missing. It gates nothing itself; CompatLogic checks both mods again through
 * modsLoaded on each call.
 */
package com.valdalix.easymcacompat;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(EasyMcaCompat.MOD_ID)
public final class EasyMcaCompat {
    public static final String MOD_ID = "easy_mca_compat";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public EasyMcaCompat() {
        boolean easyVillagersLoaded = ModList.get().isLoaded("easy_villagers");
        boolean mcaLoaded = ModList.get().isLoaded("mca");

        LOGGER.info("Loaded. easy_villagers={}, mca={}", easyVillagersLoaded, mcaLoaded);

        if (!easyVillagersLoaded || !mcaLoaded) {
            LOGGER.warn("Compatibility behavior is inactive until both Easy Villagers and MCA Reborn are loaded.");
        }
    }
}
