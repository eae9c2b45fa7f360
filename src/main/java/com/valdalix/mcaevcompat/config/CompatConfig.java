/*
 * Gives the rest of the mod one static entry point for settings. Most methods forward to
 * CommonConfig, four read from ClientConfig, and two return a fixed true with no config entry
 * behind them. Nothing is stored here; each call reads through to the underlying accessor.
 */
package com.valdalix.mcaevcompat.config;

public final class CompatConfig {
    private CompatConfig() {
    }

    public static boolean isCompatibilityEnabled() {
        return CommonConfig.enableCompatibility();
    }

    /**
     * Fixed at true with no config option behind it, so changing this behaviour means editing the
     * method itself.
     */
    public static boolean shouldPreventDuplicates() {
        return true;
    }

    /**
     * Also fixed at true, independent of any config value.
     */
    public static boolean shouldPreventVanillaTradingScreenForMcaVillagers() {
        return true;
    }

    /**
     * Read from ClientConfig rather than the common spec, like the fallback, tooltip and
     * render-log checks below.
     */
    public static boolean shouldRenderMcaVillagers() {
        return ClientConfig.renderMcaVillagers();
    }

    public static boolean shouldFallbackToVanillaRenderOnError() {
        return ClientConfig.fallbackToVanillaRenderOnError();
    }

    public static boolean shouldShowDebugTooltip() {
        return ClientConfig.showDebugTooltip();
    }

    /**
     * This and the next three checks all read the single common debug toggle, so they cannot be
     * switched on one at a time; render logging is read from ClientConfig instead.
     */
    public static boolean shouldLogDebug() {
        return CommonConfig.enableDebugLogging();
    }

    public static boolean shouldLogCaptureData() {
        return CommonConfig.enableDebugLogging();
    }

    public static boolean shouldLogRestoreData() {
        return CommonConfig.enableDebugLogging();
    }

    public static boolean shouldLogBlockData() {
        return CommonConfig.enableDebugLogging();
    }

    public static boolean shouldLogRenderData() {
        return ClientConfig.enableRenderDebugLogs();
    }

    /**
     * The per-block checks forward one to one to the matching CommonConfig toggle, and none of
     * them checks isCompatibilityEnabled.
     */
    public static boolean shouldEnableTraderCompatibility() {
        return CommonConfig.enableTraderCompatibility();
    }

    public static boolean shouldEnableAutoTraderCompatibility() {
        return CommonConfig.enableAutoTraderCompatibility();
    }

    public static boolean shouldEnableBreederCompatibility() {
        return CommonConfig.enableBreederCompatibility();
    }

    public static boolean shouldEnableFarmerCompatibility() {
        return CommonConfig.enableFarmerCompatibility();
    }

    public static boolean shouldEnableConverterCompatibility() {
        return CommonConfig.enableConverterCompatibility();
    }

    public static boolean shouldEnableIncubatorCompatibility() {
        return CommonConfig.enableIncubatorCompatibility();
    }

    public static boolean shouldEnableIronFarmCompatibility() {
        return CommonConfig.enableIronFarmCompatibility();
    }

    public static boolean shouldEnableInventoryViewerCompatibility() {
        return CommonConfig.enableInventoryViewerCompatibility();
    }

    public static boolean shouldControlStoredVillagerSounds() {
        return CommonConfig.enableStoredVillagerSoundControl();
    }

    /**
     * Forwards to the resolving accessor, so this never returns DEFAULT, unlike the action and
     * block modes below.
     */
    public static StoredVillagerSoundMode defaultMcaStoredVillagerSoundMode() {
        return CommonConfig.defaultMcaStoredVillagerSoundMode();
    }

    public static boolean shouldAffectVanillaStoredVillagerSounds() {
        return CommonConfig.affectVanillaStoredVillagerSounds();
    }

    public static boolean shouldOnlyPlayStoredVillagerSoundsOnPlayerInteraction() {
        return CommonConfig.onlyPlayStoredVillagerSoundsOnPlayerInteraction();
    }

    /**
     * The action and block mode methods return raw settings, which may be DEFAULT.
     */
    public static StoredVillagerSoundMode pickupFromWorldSoundMode() {
        return CommonConfig.pickupFromWorldSoundMode();
    }

    public static StoredVillagerSoundMode inventorySoundMode() {
        return CommonConfig.inventorySoundMode();
    }

    public static StoredVillagerSoundMode insertIntoBlockSoundMode() {
        return CommonConfig.insertIntoBlockSoundMode();
    }

    public static StoredVillagerSoundMode removeFromBlockSoundMode() {
        return CommonConfig.removeFromBlockSoundMode();
    }

    public static StoredVillagerSoundMode blockIdleSoundMode() {
        return CommonConfig.blockIdleSoundMode();
    }

    public static StoredVillagerSoundMode blockWorkSoundMode() {
        return CommonConfig.blockWorkSoundMode();
    }

    public static StoredVillagerSoundMode blockProcessSoundMode() {
        return CommonConfig.blockProcessSoundMode();
    }

    public static StoredVillagerSoundMode placeBackIntoWorldSoundMode() {
        return CommonConfig.placeBackIntoWorldSoundMode();
    }

    public static StoredVillagerSoundMode traderSoundMode() {
        return CommonConfig.traderSoundMode();
    }

    public static StoredVillagerSoundMode autoTraderSoundMode() {
        return CommonConfig.autoTraderSoundMode();
    }

    public static StoredVillagerSoundMode breederSoundMode() {
        return CommonConfig.breederSoundMode();
    }

    public static StoredVillagerSoundMode farmerSoundMode() {
        return CommonConfig.farmerSoundMode();
    }

    public static StoredVillagerSoundMode ironFarmSoundMode() {
        return CommonConfig.ironFarmSoundMode();
    }

    public static StoredVillagerSoundMode converterSoundMode() {
        return CommonConfig.converterSoundMode();
    }

    public static StoredVillagerSoundMode incubatorSoundMode() {
        return CommonConfig.incubatorSoundMode();
    }

    public static StoredVillagerSoundMode inventoryViewerSoundMode() {
        return CommonConfig.inventoryViewerSoundMode();
    }

    /**
     * Does not include the isCompatibilityEnabled master check; callers that need both conditions
     * must combine them.
     */
    public static boolean shouldEnableAnyEasyVillagersBlockCompatibility() {
        return CommonConfig.anyEasyVillagersBlockCompatibilityEnabled();
    }
}
