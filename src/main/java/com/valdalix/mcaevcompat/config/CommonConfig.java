/*
 * Builds one NeoForge common config spec in a static initializer and exposes its values through
 * static accessors. The builder nests entries into general, blocks, sound (with actions and blocks
 * subsections) and debug sections, and gives each entry a comment and a translation key before it
 * is defined. SPEC is built only after every value exists. Boolean toggles gate compatibility for
 * each Easy Villagers block, and enum entries choose a StoredVillagerSoundMode per action or per
 * block. Accessors read each value when they are called, so nothing is cached in this class.
 */
package com.valdalix.mcaevcompat.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CommonConfig {
    /**
     * Assigned last in the static block, after every value below has been defined on the builder,
     * so it holds all sections and entries.
     */
    public static final ModConfigSpec SPEC;

    /**
     * The general master switch, default true; the per-block toggles below are separate entries,
     * and anyEasyVillagersBlockCompatibilityEnabled does not consult this one.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_COMPATIBILITY;

    /**
     * One toggle per Easy Villagers block, each defaulting to true and stored under the top-level
     * blocks section.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_TRADER_COMPATIBILITY;
    public static final ModConfigSpec.BooleanValue ENABLE_AUTO_TRADER_COMPATIBILITY;
    public static final ModConfigSpec.BooleanValue ENABLE_BREEDER_COMPATIBILITY;
    public static final ModConfigSpec.BooleanValue ENABLE_FARMER_COMPATIBILITY;
    public static final ModConfigSpec.BooleanValue ENABLE_CONVERTER_COMPATIBILITY;
    public static final ModConfigSpec.BooleanValue ENABLE_INCUBATOR_COMPATIBILITY;
    public static final ModConfigSpec.BooleanValue ENABLE_IRON_FARM_COMPATIBILITY;
    public static final ModConfigSpec.BooleanValue ENABLE_INVENTORY_VIEWER_COMPATIBILITY;

    public static final ModConfigSpec.BooleanValue ENABLE_STORED_VILLAGER_SOUND_CONTROL;
    /**
     * Unlike the per-action and per-block modes, this entry's allowed values leave out DEFAULT,
     * and its default is MCA.
     */
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> DEFAULT_MCA_STORED_VILLAGER_SOUND_MODE;
    public static final ModConfigSpec.BooleanValue AFFECT_VANILLA_STORED_VILLAGER_SOUNDS;
    /**
     * Defaults to true, unlike the vanilla option above, which defaults to false.
     */
    public static final ModConfigSpec.BooleanValue ONLY_PLAY_STORED_VILLAGER_SOUNDS_ON_PLAYER_INTERACTION;

    /**
     * Per-action modes, each created through defineSoundMode, so every one accepts DEFAULT and
     * starts as DEFAULT.
     */
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> PICKUP_FROM_WORLD_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> INVENTORY_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> INSERT_INTO_BLOCK_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> REMOVE_FROM_BLOCK_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> BLOCK_IDLE_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> BLOCK_WORK_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> BLOCK_PROCESS_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> PLACE_BACK_INTO_WORLD_SOUND_MODE;

    /**
     * Per-block modes stored under sound.blocks, a different path from the top-level blocks
     * section that holds the boolean toggles.
     */
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> TRADER_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> AUTO_TRADER_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> BREEDER_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> FARMER_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> IRON_FARM_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> CONVERTER_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> INCUBATOR_SOUND_MODE;
    public static final ModConfigSpec.EnumValue<StoredVillagerSoundMode> INVENTORY_VIEWER_SOUND_MODE;

    public static final ModConfigSpec.BooleanValue ENABLE_DEBUG_LOGGING;

    static {
        // Each push must be matched by a pop before the next top-level section starts; otherwise
        // later entries nest under the wrong path.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Called before push, translation() gives the section its display key; called before
        // define, it keys the value that follows.
        builder.translation("config.mca_ev_compat.category.general").push("general");
        ENABLE_COMPATIBILITY = builder
                .comment("Enables MCA Reborn compatibility behavior for Easy Villagers.")
                .translation(optionKey("enableCompatibility"))
                .define("enableCompatibility", true);
        // Returns to the root so the next section is a sibling of general, not a child.
        builder.pop();

        builder.translation("config.mca_ev_compat.category.blocks").push("blocks");
        ENABLE_TRADER_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Trader block.")
                .translation(optionKey("enableTraderCompatibility"))
                .define("enableTraderCompatibility", true);
        ENABLE_AUTO_TRADER_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Auto Trader block.")
                .translation(optionKey("enableAutoTraderCompatibility"))
                .define("enableAutoTraderCompatibility", true);
        ENABLE_BREEDER_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Breeder block.")
                .translation(optionKey("enableBreederCompatibility"))
                .define("enableBreederCompatibility", true);
        ENABLE_FARMER_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Farmer block.")
                .translation(optionKey("enableFarmerCompatibility"))
                .define("enableFarmerCompatibility", true);
        ENABLE_CONVERTER_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Converter block.")
                .translation(optionKey("enableConverterCompatibility"))
                .define("enableConverterCompatibility", true);
        ENABLE_INCUBATOR_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Incubator block.")
                .translation(optionKey("enableIncubatorCompatibility"))
                .define("enableIncubatorCompatibility", true);
        ENABLE_IRON_FARM_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Iron Farm block.")
                .translation(optionKey("enableIronFarmCompatibility"))
                .define("enableIronFarmCompatibility", true);
        ENABLE_INVENTORY_VIEWER_COMPATIBILITY = builder
                .comment("Enables MCA compatibility for the Easy Villagers Inventory Viewer block.")
                .translation(optionKey("enableInventoryViewerCompatibility"))
                .define("enableInventoryViewerCompatibility", true);
        builder.pop();

        builder.translation("config.mca_ev_compat.category.sound").push("sound");
        ENABLE_STORED_VILLAGER_SOUND_CONTROL = builder
                .comment("Master toggle for this addon's stored villager sound compatibility.")
                .translation(optionKey("enableStoredVillagerSoundControl"))
                .define("enableStoredVillagerSoundControl", true);
        // The explicit array restricts accepted values to three constants, so a DEFAULT written
        // into the file is not an allowed value for this entry.
        DEFAULT_MCA_STORED_VILLAGER_SOUND_MODE = builder
                .comment("Default mode used when a more specific action or block option is set to DEFAULT. Allowed values: MCA, EASY_VILLAGERS, MUTED.")
                .translation(optionKey("defaultMcaStoredVillagerSoundMode"))
                .defineEnum("defaultMcaStoredVillagerSoundMode", StoredVillagerSoundMode.MCA,
                        new StoredVillagerSoundMode[] {
                                StoredVillagerSoundMode.MCA,
                                StoredVillagerSoundMode.EASY_VILLAGERS,
                                StoredVillagerSoundMode.MUTED
                        });
        AFFECT_VANILLA_STORED_VILLAGER_SOUNDS = builder
                .comment("If true, vanilla stored villagers can also be muted by action or block options set to MUTED. Vanilla villagers never use MCA sounds.")
                .translation(optionKey("affectVanillaStoredVillagerSounds"))
                .define("affectVanillaStoredVillagerSounds", false);
        ONLY_PLAY_STORED_VILLAGER_SOUNDS_ON_PLAYER_INTERACTION = builder
                .comment("If true, automatic idle/work/process sounds from stored MCA villagers in Easy Villagers blocks are muted unless explicitly overridden. Player interaction sounds still use the configured modes.")
                .translation(optionKey("onlyPlayStoredVillagerSoundsOnPlayerInteraction"))
                .define("onlyPlayStoredVillagerSoundsOnPlayerInteraction", true);

        // Pushed while sound is still open, so these entries live at sound.actions.
        builder.translation("config.mca_ev_compat.category.sound.actions").push("actions");
        PICKUP_FROM_WORLD_SOUND_MODE = defineSoundMode(builder, "pickupFromWorldSoundMode",
                "Sound mode used when picking up an MCA villager from the world.");
        INVENTORY_SOUND_MODE = defineSoundMode(builder, "inventorySoundMode",
                "Sound mode used by stored villager inventory and hotbar sounds.");
        INSERT_INTO_BLOCK_SOUND_MODE = defineSoundMode(builder, "insertIntoBlockSoundMode",
                "Sound mode used when inserting a stored villager into an Easy Villagers block.");
        REMOVE_FROM_BLOCK_SOUND_MODE = defineSoundMode(builder, "removeFromBlockSoundMode",
                "Sound mode used when removing a stored villager from an Easy Villagers block.");
        BLOCK_IDLE_SOUND_MODE = defineSoundMode(builder, "blockIdleSoundMode",
                "Sound mode used by idle/random stored villager block sounds.");
        BLOCK_WORK_SOUND_MODE = defineSoundMode(builder, "blockWorkSoundMode",
                "Sound mode used by workstation/work sounds in Easy Villagers blocks.");
        BLOCK_PROCESS_SOUND_MODE = defineSoundMode(builder, "blockProcessSoundMode",
                "Sound mode used by processing sounds in Easy Villagers blocks.");
        PLACE_BACK_INTO_WORLD_SOUND_MODE = defineSoundMode(builder, "placeBackIntoWorldSoundMode",
                "Reserved sound mode for placing a stored villager back into the world.");
        builder.pop();

        // Nested inside sound, so its path is sound.blocks and it does not clash with the
        // top-level blocks section of the same name.
        builder.translation("config.mca_ev_compat.category.sound.blocks").push("blocks");
        TRADER_SOUND_MODE = defineSoundMode(builder, "traderSoundMode", "Sound mode override for the Trader block.");
        AUTO_TRADER_SOUND_MODE = defineSoundMode(builder, "autoTraderSoundMode", "Sound mode override for the Auto Trader block.");
        BREEDER_SOUND_MODE = defineSoundMode(builder, "breederSoundMode", "Sound mode override for the Breeder block.");
        FARMER_SOUND_MODE = defineSoundMode(builder, "farmerSoundMode", "Sound mode override for the Farmer block.");
        IRON_FARM_SOUND_MODE = defineSoundMode(builder, "ironFarmSoundMode", "Sound mode override for the Iron Farm block.");
        CONVERTER_SOUND_MODE = defineSoundMode(builder, "converterSoundMode", "Sound mode override for the Converter block.");
        INCUBATOR_SOUND_MODE = defineSoundMode(builder, "incubatorSoundMode", "Sound mode override for the Incubator block.");
        INVENTORY_VIEWER_SOUND_MODE = defineSoundMode(builder, "inventoryViewerSoundMode", "Sound mode override for the Inventory Viewer block.");
        // The first pop closes sound.blocks and the second closes sound, which brings the builder
        // back to the root before debug is pushed.
        builder.pop();
        builder.pop();

        builder.translation("config.mca_ev_compat.category.debug").push("debug");
        ENABLE_DEBUG_LOGGING = builder
                .comment("Enables additional debug logging for compatibility troubleshooting.")
                .translation(optionKey("enableDebugLogging"))
                .define("enableDebugLogging", false);
        builder.pop();

        // Called only after all pops, so the spec holds every section; the final fields cannot be
        // given values after this point.
        SPEC = builder.build();
    }

    /**
     * Static holder only; never instantiated.
     */
    private CommonConfig() {
    }

    /**
     * Each accessor calls get() on its entry at call time, so callers see the currently loaded
     * value.
     */
    public static boolean enableCompatibility() {
        return ENABLE_COMPATIBILITY.get();
    }

    public static boolean enableDebugLogging() {
        return ENABLE_DEBUG_LOGGING.get();
    }

    public static boolean enableTraderCompatibility() {
        return ENABLE_TRADER_COMPATIBILITY.get();
    }

    public static boolean enableAutoTraderCompatibility() {
        return ENABLE_AUTO_TRADER_COMPATIBILITY.get();
    }

    public static boolean enableBreederCompatibility() {
        return ENABLE_BREEDER_COMPATIBILITY.get();
    }

    public static boolean enableFarmerCompatibility() {
        return ENABLE_FARMER_COMPATIBILITY.get();
    }

    public static boolean enableConverterCompatibility() {
        return ENABLE_CONVERTER_COMPATIBILITY.get();
    }

    public static boolean enableIncubatorCompatibility() {
        return ENABLE_INCUBATOR_COMPATIBILITY.get();
    }

    public static boolean enableIronFarmCompatibility() {
        return ENABLE_IRON_FARM_COMPATIBILITY.get();
    }

    public static boolean enableInventoryViewerCompatibility() {
        return ENABLE_INVENTORY_VIEWER_COMPATIBILITY.get();
    }

    public static boolean enableStoredVillagerSoundControl() {
        return ENABLE_STORED_VILLAGER_SOUND_CONTROL.get();
    }

    /**
     * DEFAULT is not among this entry's allowed values, so the check acts as a guard: a DEFAULT
     * reading becomes MCA, while MCA, EASY_VILLAGERS and MUTED pass through unchanged, so callers
     * never receive DEFAULT from here.
     */
    public static StoredVillagerSoundMode defaultMcaStoredVillagerSoundMode() {
        StoredVillagerSoundMode mode = DEFAULT_MCA_STORED_VILLAGER_SOUND_MODE.get();
        return mode == StoredVillagerSoundMode.DEFAULT ? StoredVillagerSoundMode.MCA : mode;
    }

    public static boolean affectVanillaStoredVillagerSounds() {
        return AFFECT_VANILLA_STORED_VILLAGER_SOUNDS.get();
    }

    public static boolean onlyPlayStoredVillagerSoundsOnPlayerInteraction() {
        return ONLY_PLAY_STORED_VILLAGER_SOUNDS_ON_PLAYER_INTERACTION.get();
    }

    /**
     * Returns the raw setting, which may be DEFAULT; this class does not resolve DEFAULT for
     * action modes, so the caller must.
     */
    public static StoredVillagerSoundMode pickupFromWorldSoundMode() {
        return PICKUP_FROM_WORLD_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode inventorySoundMode() {
        return INVENTORY_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode insertIntoBlockSoundMode() {
        return INSERT_INTO_BLOCK_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode removeFromBlockSoundMode() {
        return REMOVE_FROM_BLOCK_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode blockIdleSoundMode() {
        return BLOCK_IDLE_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode blockWorkSoundMode() {
        return BLOCK_WORK_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode blockProcessSoundMode() {
        return BLOCK_PROCESS_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode placeBackIntoWorldSoundMode() {
        return PLACE_BACK_INTO_WORLD_SOUND_MODE.get();
    }

    /**
     * Block modes are also returned raw and may be DEFAULT.
     */
    public static StoredVillagerSoundMode traderSoundMode() {
        return TRADER_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode autoTraderSoundMode() {
        return AUTO_TRADER_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode breederSoundMode() {
        return BREEDER_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode farmerSoundMode() {
        return FARMER_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode ironFarmSoundMode() {
        return IRON_FARM_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode converterSoundMode() {
        return CONVERTER_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode incubatorSoundMode() {
        return INCUBATOR_SOUND_MODE.get();
    }

    public static StoredVillagerSoundMode inventoryViewerSoundMode() {
        return INVENTORY_VIEWER_SOUND_MODE.get();
    }

    /**
     * Short-circuit OR over the eight per-block toggles: true as soon as one is on, false only
     * when all eight are off. ENABLE_COMPATIBILITY is not checked here.
     */
    public static boolean anyEasyVillagersBlockCompatibilityEnabled() {
        return enableTraderCompatibility()
                || enableAutoTraderCompatibility()
                || enableBreederCompatibility()
                || enableFarmerCompatibility()
                || enableConverterCompatibility()
                || enableIncubatorCompatibility()
                || enableIronFarmCompatibility()
                || enableInventoryViewerCompatibility();
    }

    /**
     * Builds a mode entry in whatever section the builder is in at that moment. It appends the
     * allowed-values list to the given comment, uses optionKey(name) as the translation key and
     * name as the config key, and accepts every constant with DEFAULT as the default.
     */
    private static ModConfigSpec.EnumValue<StoredVillagerSoundMode> defineSoundMode(
            ModConfigSpec.Builder builder,
            String name,
            String comment
    ) {
        return builder
                .comment(comment + " Allowed values: DEFAULT, MCA, EASY_VILLAGERS, MUTED.")
                .translation(optionKey(name))
                .defineEnum(name, StoredVillagerSoundMode.DEFAULT);
    }

    /**
     * Example: optionKey("traderSoundMode") gives config.mca_ev_compat.option.traderSoundMode; the
     * config key and translation key are built from the same name.
     */
    private static String optionKey(String name) {
        return "config.mca_ev_compat.option." + name;
    }
}
