/*
 * Compares villager NBT from before and after a conversion. preservesIdentity rejects a converted
 * tag if it changes any of the following, at the top level or inside the nested MCAData compound:
 * the UUID, the entity id, or a genetics, appearance, name, age or family field.
 * sameExceptConverterMarkers compares two tags after stripping the cure and discount markers from
 * the top level and from ForgeData. A tag that only gained those markers therefore still counts as
 * unchanged. Both checks return false when either argument is null.
 */
package com.valdalix.mcaevcompat;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

final class ConverterSnapshotOps {
    private ConverterSnapshotOps() {
    }

    static boolean preservesIdentity(CompoundTag original, CompoundTag converted) {
        if (original == null || converted == null) {
            return false;
        }
        // Only a UUID or id present in the original is enforced; the converted tag may add one the
        // original lacked.
        if (NbtCompat.hasUuid(original, "UUID") && (!NbtCompat.hasUuid(converted, "UUID")
                || !NbtCompat.getUuid(original, "UUID").equals(NbtCompat.getUuid(converted, "UUID")))) {
            return false;
        }
        if (original.contains("id") && !original.getStringOr("id", "").equals(converted.getStringOr("id", ""))) {
            return false;
        }
        if (!preservesKnownIdentityFields(original, converted)) {
            return false;
        }

        // If the original carries MCAData, the converted tag must also carry it and keep the
        // protected fields inside it.
        return !NbtCompat.contains(original, "MCAData", Tag.TAG_COMPOUND)
                || (NbtCompat.contains(converted, "MCAData", Tag.TAG_COMPOUND)
                && preservesKnownIdentityFields(original.getCompoundOrEmpty("MCAData"), converted.getCompoundOrEmpty("MCAData")));
    }

    static boolean sameExceptConverterMarkers(CompoundTag first, CompoundTag second) {
        if (first == null || second == null) {
            return false;
        }
        return stripConverterMarkers(first).equals(stripConverterMarkers(second));
    }

    private static boolean preservesKnownIdentityFields(CompoundTag original, CompoundTag converted) {
        // Keys are lowercased with Locale.ROOT, so matching ignores case: "Gender" and "GENDER"
        // are both protected. Only keys present in the original are checked.
        for (String key : original.keySet()) {
            String normalized = key.toLowerCase(Locale.ROOT);
            // Genetics, appearance, naming and family fields count as the villager's identity and must match.
            boolean protectedField = normalized.equals("gender")
                    || normalized.startsWith("gene")
                    || normalized.contains("genetic")
                    || normalized.equals("skin")
                    || normalized.startsWith("hair")
                    || normalized.equals("clothes")
                    || normalized.equals("skincolor")
                    || normalized.equals("villagername")
                    || normalized.equals("customname")
                    || normalized.equals("age")
                    || normalized.equals("agestate")
                    || normalized.equals("father")
                    || normalized.equals("mother")
                    || normalized.equals("partner")
                    || normalized.contains("family")
                    || normalized.contains("relationship");
            if (protectedField) {
                Tag expected = original.get(key);
                Tag actual = converted.get(key);
                // If the converted tag dropped a protected key, actual is null and the equality
                // fails, so removing a field counts as a change.
                if (expected != null && !expected.equals(actual)) {
                    return false;
                }
            }
        }

        return true;
    }

    private static CompoundTag stripConverterMarkers(CompoundTag source) {
        // Markers are stripped from a copy, so the caller's tags keep their markers.
        CompoundTag copy = source.copy();
        removeConverterMarkerFields(copy);
        if (NbtCompat.contains(copy, "ForgeData", Tag.TAG_COMPOUND)) {
            CompoundTag forgeData = copy.getCompoundOrEmpty("ForgeData");
            removeConverterMarkerFields(forgeData);
            // An emptied ForgeData is removed, so a tag whose ForgeData held only markers equals a
            // tag that has no ForgeData at all.
            if (forgeData.isEmpty()) {
                copy.remove("ForgeData");
            }
        }
        return copy;
    }

    private static void removeConverterMarkerFields(CompoundTag tag) {
        tag.remove("McaEvConverterCured");
        tag.remove("McaEvConverterCureCount");
        tag.remove("McaEvConverterCurePlayerUUID");
        tag.remove("McaEvConverterDiscountVersion");
        tag.remove("McaEvConverterDiscountLevel");
    }
}
