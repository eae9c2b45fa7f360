/*
 * Keeps an incubator countdown of remaining ticks, bounded to 0..24000, in a compat NBT tag, and
 * maps it onto MCA's child age and growth stage for display. initialize seeds the countdown from a
 * negative villager Age unless one is already stored, and advance subtracts ticks from it.
 * visualAge turns the remaining time into a negative child age, and visualStageId turns that age
 * into a stage from 0 to 5.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

final class IncubatorProgress {
    static final int FULL_GROWTH_TICKS = 24_000;

    private IncubatorProgress() {
    }

    static int initialize(CompoundTag compatData, CompoundTag villagerData) {
        if (NbtCompat.contains(compatData, "McaEvIncubatorRemainingTicks", Tag.TAG_ANY_NUMERIC)) {
            int normalized = normalize(compatData.getIntOr("McaEvIncubatorRemainingTicks", 0));
            compatData.putInt("McaEvIncubatorRemainingTicks", normalized);
            return normalized;
        }

        int age = villagerData != null && NbtCompat.contains(villagerData, "Age", Tag.TAG_ANY_NUMERIC)
                ? villagerData.getIntOr("Age", 0)
                : 0;
        // A negative age is the number of ticks left to grow, capped at 24000: Age -30000 starts
        // at 24000, while Age 0 or a positive age starts at 0. Negating as a long avoids overflow
        // for Integer.MIN_VALUE.
        int initial = age < 0 ? (int) Math.min(FULL_GROWTH_TICKS, -(long) age) : 0;
        compatData.putInt("McaEvIncubatorRemainingTicks", initial);
        return initial;
    }

    static int normalize(int remainingTicks) {
        return Math.min(FULL_GROWTH_TICKS, Math.max(0, remainingTicks));
    }

    static boolean advance(CompoundTag compatData, int amount) {
        int current = normalize(compatData.getIntOr("McaEvIncubatorRemainingTicks", 0));
        // Each call subtracts at least one tick, so an amount of 0 still advances. The method
        // returns false once the countdown is already at 0.
        int updated = Math.max(0, current - Math.max(1, amount));
        compatData.putInt("McaEvIncubatorRemainingTicks", updated);
        return updated != current;
    }

    // Scales the remaining ticks onto MCA's child age range, rounding up.
    static int visualAge(int remainingTicks, int mcaMaximumChildAge) {
        int remaining = normalize(remainingTicks);
        int maximumAge = Math.max(1, mcaMaximumChildAge);
        long scaled = (long) maximumAge * remaining;
        // For example, a maximum age of 10 with 12000 ticks remaining gives ceil(120000 / 24000) =
        // 5, so the age is -5.
        return -(int) Math.min(maximumAge, (scaled + FULL_GROWTH_TICKS - 1L) / FULL_GROWTH_TICKS);
    }

    static int visualStageId(int age, int mcaMaximumChildAge) {
        int maximumAge = Math.max(4, mcaMaximumChildAge);
        int stageDuration = Math.max(1, maximumAge / 4);
        // For example, with a maximum age of 24000 each stage lasts 6000 ticks. Age -24000 gives 1
        // + 1/6000 = stage 1, and age -1 gives 1 + 24000/6000 = stage 5.
        int stage = 1 + (1 + age + maximumAge) / stageDuration;
        return Math.max(0, Math.min(5, stage));
    }
}
