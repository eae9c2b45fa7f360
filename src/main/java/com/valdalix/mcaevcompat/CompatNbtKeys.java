/*
 * Shared string constants for the NBT and custom-data keys the compat code reads and writes: stack
 * tag names, vanilla and MCA villager fields, and the compat mod's own counters and markers. Keys
 * are case-sensitive, so these exact spellings must match stored data.
 */
package com.valdalix.mcaevcompat;

public final class CompatNbtKeys {
    /**
     * Same string as the "villager" sub-tag used in the split visual payload.
     */
    public static final String EASY_VILLAGER_DATA_TAG = "villager";
    /**
     * Custom-data compound holding the compat fields, including the incubator remaining-ticks
     * value.
     */
    public static final String COMPAT_TAG = "mca_easy_villagers_compat";
    public static final String SINGLE_VISUAL_KEY = "EasyMcaCompatVisualVillager";
    public static final String PROCESS_VISUAL_KEY = "McaEvCompatProcessVillager";
    public static final String BREEDER_VISUAL_1_KEY = "EasyMcaCompatVisualVillager1";
    public static final String BREEDER_VISUAL_2_KEY = "EasyMcaCompatVisualVillager2";
    public static final String COMPAT_VERSION_KEY = "Version";
    public static final String ENTITY_TYPE_KEY = "EntityType";
    public static final String ORIGINAL_UUID_KEY = "OriginalUUID";
    public static final String CAPTURED_GAME_TIME_KEY = "CapturedGameTime";

    public static final String VILLAGER_DATA_KEY = "VillagerData";
    public static final String PROFESSION_KEY = "profession";
    public static final String LEVEL_KEY = "level";
    public static final String XP_KEY = "Xp";
    public static final String UUID_KEY = "UUID";
    /**
     * Removed at the top level and inside MCAData before snapshots are compared, together with
     * AgeState.
     */
    public static final String AGE_KEY = "Age";
    public static final String ENTITY_ID_KEY = "id";

    public static final String MCA_VILLAGER_NAME_KEY = "villagerName";
    public static final String MCA_GENDER_KEY = "gender";
    /**
     * Differs from MCA_GENDER_KEY only in case; NBT keys are case-sensitive, so the two name
     * separate entries.
     */
    public static final String MCA_CURRENT_GENDER_KEY = "Gender";
    public static final String MCA_GENE_SIZE_KEY = "gene_size";
    public static final String MCA_PERSONALITY_KEY = "personality";
    public static final String MCA_TRAITS_KEY = "traits";
    public static final String MCA_DATA_KEY = "MCAData";
    public static final String MCA_SKIN_COLOR_KEY = "SkinColor";
    public static final String MCA_HAIR_COLOR_KEY = "HairColor";
    public static final String MCA_AGE_STATE_KEY = "AgeState";
    public static final String FORGE_DATA_KEY = "ForgeData";

    public static final String MCA_EV_CONVERTER_CURED = "McaEvConverterCured";
    public static final String MCA_EV_CONVERTER_CURE_COUNT = "McaEvConverterCureCount";
    public static final String MCA_EV_CONVERTER_CURE_PLAYER_UUID = "McaEvConverterCurePlayerUUID";
    public static final String MCA_EV_CONVERTER_DISCOUNT_VERSION = "McaEvConverterDiscountVersion";
    public static final String MCA_EV_CONVERTER_DISCOUNT_LEVEL = "McaEvConverterDiscountLevel";
    /**
     * Removed from the compat tag before comparing snapshots, so incubator progress alone never
     * blocks a replacement.
     */
    public static final String MCA_EV_INCUBATOR_REMAINING_TICKS =
            "McaEvIncubatorRemainingTicks";
    public static final String MCA_EV_PROFESSION_XP_ORIGINAL =
            "McaEvProfessionXpOriginal";
    public static final String MCA_EV_PROFESSION_XP_BASELINE =
            "McaEvProfessionXpBaseline";
    public static final String MCA_EV_SNAPSHOT_FORMAT = "McaEvSnapshotFormat";
    public static final String MCA_EV_LEGACY_VISUAL_REPAIR_VERSION =
            "McaEvLegacyVisualRepairVersion";

    private CompatNbtKeys() {
    }
}
