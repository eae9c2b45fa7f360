/*
 * Normalizes MCA villager NBT. sanitize forces opaque skin and hair colors. prepareHydration
 * builds a flattened copy in which nested MCAData keys, loosely spelled tracked keys and a gender
 * taken from the entity type are lifted to the top level and then mirrored back into MCAData.
 * addMissingMca21Aliases copies tracked keys from that result into the stored data, and
 * mergePreservingUnknown overlays new data on old.
 */
package com.valdalix.mcaevcompat;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

final class SnapshotNbtOps {
    private static final String[] MCA_1_21_TRACKED_KEYS = {
        "Clothes",
        "ClothingLocked",
        "Skin",
        "Hair",
        "HairStyle",
        "HairBase",
        "HairBangs",
        "HairBack",
        "HairFront",
        "HairExtra",
        "SkinColor",
        "HairColor",
        "EyeColor",
        "EyeColorLeft",
        "AgeState",
        "Gender",
        "GeneSize",
        "GeneWidth",
        "GeneBreast",
        "GeneMelanin",
        "GeneHemoglobin",
        "GeneEumelanin",
        "GenePheomelanin",
        "GeneSkin",
        "GeneFace",
        "GeneEyeBrightness",
        "GeneVoice",
        "GeneVoiceTone",
        "Traits",
        "Memories",
        "Personality",
        "Mood",
        "MoveState",
        "ActiveChore",
        "ChoreAssigningPlayer",
        "IsPanicking",
        "WearArmor"
    };

    private SnapshotNbtOps() {
    }

    /**
     * Normalizes colors on the given compound and on its nested MCAData, then returns the same
     * compound.
     */
    static CompoundTag sanitize(CompoundTag villagerData) {
        if (villagerData == null) {
            return null;
        }
        normalizeOpaqueColors(villagerData);
        if (NbtCompat.contains(villagerData, "MCAData", Tag.TAG_COMPOUND)) {
            normalizeOpaqueColors(villagerData.getCompoundOrEmpty("MCAData"));
        }
        return villagerData;
    }

    static CompoundTag prepareHydration(CompoundTag storedData, String entityType) {
        if (storedData == null) {
            return null;
        }

        // Works on a copy, so the caller's stored data is left untouched.
        CompoundTag hydrationData = sanitize(storedData.copy());
        CompoundTag nestedData = NbtCompat.contains(hydrationData, "MCAData", Tag.TAG_COMPOUND)
            ? hydrationData.getCompoundOrEmpty("MCAData").copy()
            : null;

        if (nestedData != null) {
            // Top-level values win: a nested key is copied up only when the top level lacks it.
            for (String key : nestedData.keySet()) {
                if (!hydrationData.contains(key)) {
                    Tag nestedValue = nestedData.get(key);
                    if (nestedValue != null) {
                        hydrationData.put(key, nestedValue.copy());
                    }
                }
            }
        }

        // A missing tracked key is filled from any key that matches once underscores, hyphens and
        // case are ignored, for example skin_color or skinColor for SkinColor; the top level is
        // searched before the nested copy.
        for (String trackedKey : MCA_1_21_TRACKED_KEYS) {
            if (!hydrationData.contains(trackedKey)) {
                Tag aliasedValue = findNormalizedKey(hydrationData, trackedKey);
                if (aliasedValue == null && nestedData != null) {
                    aliasedValue = findNormalizedKey(nestedData, trackedKey);
                }
                if (aliasedValue != null) {
                    hydrationData.put(trackedKey, aliasedValue.copy());
                }
            }
        }

        // A male or female entity type fills Gender with 1 or 2 when it is absent or 0; any other
        // type leaves Gender alone.
        int expectedGender = McaVillagerCompat.MCA_FEMALE_VILLAGER_ID.equals(entityType)
            ? 2
            : McaVillagerCompat.MCA_MALE_VILLAGER_ID.equals(entityType)
                ? 1
                : 0;
        if (expectedGender > 0
            && (!NbtCompat.contains(hydrationData, "Gender", NbtCompat.TAG_ANY_NUMERIC)
            || hydrationData.getIntOr("Gender", 0) == 0)) {
            hydrationData.putInt("Gender", expectedGender);
        }

        // The final top-level keys are copied into a fresh MCAData, so both levels carry the same
        // values; the old MCAData is removed from that copy so it is not nested inside itself.
        CompoundTag nativeMcaData = hydrationData.copy();
        nativeMcaData.remove("MCAData");
        hydrationData.put("MCAData", nativeMcaData);
        return hydrationData;
    }

    /**
     * Adds to storedData only the tracked keys it lacks at top level, and returns true if any were
     * added; an existing Gender of 0 is kept, because the key is already present.
     */
    static boolean addMissingMca21Aliases(CompoundTag storedData, String entityType) {
        CompoundTag hydrationData = prepareHydration(storedData, entityType);
        if (hydrationData == null) {
            return false;
        }

        boolean added = false;
        for (String trackedKey : MCA_1_21_TRACKED_KEYS) {
            if (storedData.contains(trackedKey)) {
                continue;
            }

            Tag aliasedValue = hydrationData.contains(trackedKey) ? hydrationData.get(trackedKey) : null;
            if (aliasedValue != null) {
                storedData.put(trackedKey, aliasedValue.copy());
                added = true;
            }
        }

        return added;
    }

    /** Sets a full alpha byte on skin and hair colors that are stored without one. */
    static boolean normalizeOpaqueColors(CompoundTag data) {
        // The non-short-circuit | makes sure both colors are normalized even when the first one
        // changes.
        return normalizeOpaqueColor(data, "SkinColor") | normalizeOpaqueColor(data, "HairColor");
    }

    private static boolean normalizeOpaqueColor(CompoundTag data, String key) {
        if (!NbtCompat.contains(data, key, NbtCompat.TAG_ANY_NUMERIC)) {
            return false;
        }
        int color = data.getIntOr(key, 0);
        // Any bit in the alpha byte counts as already set; for example, 0x00A0B0C0 becomes
        // 0xFFA0B0C0, and 0 becomes 0xFF000000.
        if ((color & 0xFF000000) != 0) {
            return false;
        }
        data.putInt(key, color | 0xFF000000);
        return true;
    }

    /**
     * Keys only in previous survive, keys in current replace them, and compounds on both sides
     * merge recursively; for example, {A:1,B:{x:1}} merged with {B:{y:2}} gives {A:1,B:{x:1,y:2}}.
     * Non-compound tags, such as lists, are replaced whole.
     */
    static CompoundTag mergePreservingUnknown(CompoundTag previous, CompoundTag current) {
        CompoundTag merged = previous.copy();
        for (String key : current.keySet()) {
            Tag updatedValue = current.get(key);
            if (updatedValue == null) {
                continue;
            }

            Tag previousValue = merged.get(key);
            if (updatedValue instanceof CompoundTag updatedCompound
                && previousValue instanceof CompoundTag previousCompound) {
                merged.put(key, mergePreservingUnknown(previousCompound, updatedCompound));
                continue;
            }

            merged.put(key, updatedValue.copy());
        }
        return merged;
    }

    private static Tag findNormalizedKey(CompoundTag compound, String desiredKey) {
        String normalizedDesired = normalizeMcaKey(desiredKey);
        for (String key : compound.keySet()) {
            // MCAData is skipped, so the nested compound is never returned as a tracked value.
            if ("MCAData".equals(key)) {
                continue;
            }
            if (normalizeMcaKey(key).equals(normalizedDesired)) {
                return compound.get(key);
            }
        }
        return null;
    }

    private static String normalizeMcaKey(String key) {
        // Locale.ROOT keeps the lowercasing the same under every default locale.
        return key.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
    }
}
