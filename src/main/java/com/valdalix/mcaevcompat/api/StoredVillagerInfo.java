/*
 * Reads the profession, MCA age stage and infertility from a stored villager NBT snapshot.
 * fromSnapshot looks at the top-level tag first and falls back to the nested MCAData compound. Two
 * private helpers find a traits compound and test it for the infertile flag.
 */
package com.valdalix.mcaevcompat.api;

import com.valdalix.mcaevcompat.NbtCompat;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/**
 * Read-only MCA information derived from a stored villager snapshot.
 *
 * @param profession namespaced villager profession, possibly empty
 * @param ageStage MCA's age stage, clamped from 0 through 5
 * @param infertile whether the snapshot contains MCA's infertile trait
 */
public record StoredVillagerInfo(String profession, int ageStage, boolean infertile) {
    public static StoredVillagerInfo fromSnapshot(CompoundTag data) {
        CompoundTag mca = data.getCompoundOrEmpty("MCAData");
        // Checks in order: top-level AgeState, then MCAData's AgeState, then vanilla Age. A
        // negative Age maps to 1 and any other Age to 5, and with none present the stage is 0; the
        // result is clamped to 0..5 below.
        int stage = NbtCompat.contains(data, "AgeState", NbtCompat.TAG_ANY_NUMERIC)
                ? data.getIntOr("AgeState", 0)
                : NbtCompat.contains(mca, "AgeState", NbtCompat.TAG_ANY_NUMERIC)
                ? mca.getIntOr("AgeState", 0)
                : NbtCompat.contains(data, "Age", NbtCompat.TAG_ANY_NUMERIC)
                ? data.getIntOr("Age", 0) < 0 ? 1 : 5
                : 0;
        String profession = data.getCompoundOrEmpty("VillagerData").getStringOr("profession", "");
        CompoundTag traits = traits(data);
        if (traits == null) {
            traits = traits(mca);
        }
        return new StoredVillagerInfo(profession, Math.max(0, Math.min(5, stage)), infertile(traits));
    }

    private static CompoundTag traits(CompoundTag data) {
        for (String key : data.keySet()) {
            // The key match ignores case, so "Traits" is found as well. The first matching
            // compound in key-set order wins.
            if ("traits".equalsIgnoreCase(key) && data.get(key) instanceof CompoundTag traits) {
                return traits;
            }
        }
        return null;
    }

    private static boolean infertile(CompoundTag traits) {
        if (traits == null) {
            return false;
        }
        for (String id : traits.keySet()) {
            String normalized = id.toLowerCase(Locale.ROOT);
            // Both the bare and the namespaced trait id count, in any letter case, but only when
            // the stored value reads as true.
            if ((normalized.equals("infertile") || normalized.equals("mca:infertile"))
                    && traits.getBooleanOr(id, false)) {
                return true;
            }
        }
        return false;
    }
}
