/*
 * Reports incubator progress for a stack as remaining ticks and a percentage. remaining prefers
 * the compat countdown and otherwise derives the ticks from the stored villager Age. initialize
 * records a total once, so later percentages measure progress against that starting countdown.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.api.OperationStatus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class IncubatorProgressInfo {
    private static final String TOTAL = "McaEvIncubatorTotalTicks";

    private IncubatorProgressInfo() {
    }

    public static int remaining(ItemStack stack) {
        CompoundTag custom = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        if (custom != null && custom.contains("McaEvIncubatorRemainingTicks")) {
            return Math.max(0, custom.getIntOr("McaEvIncubatorRemainingTicks", 0));
        }
        CompoundTag data = CompatLogic.copyStoredMcaVillagerData(stack);
        // Age -6000 gives 6000 remaining. A non-negative Age, or no stored data at all, gives 0.
        return data == null ? 0 : (int) Math.min(IncubatorProgress.FULL_GROWTH_TICKS, Math.max(0L, -(long) data.getIntOr("Age", 0)));
    }

    public static void initialize(ItemStack stack) {
        CompoundTag custom = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        // An existing total is kept, so calling initialize again does not reset the baseline.
        if (custom != null && custom.contains(TOTAL)) {
            return;
        }
        custom = custom == null ? new CompoundTag() : custom.copy();
        // The total is stored as at least 1, so percentage always receives a positive total.
        custom.putInt(TOTAL, Math.max(1, remaining(stack)));
        StackDataCompat.putCustomTag(stack, "mca_easy_villagers_compat", custom);
    }

    public static int percentage(ItemStack stack) {
        CompoundTag custom = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        int remaining = remaining(stack);
        // Without a stored total, the current remaining value is used as the total. For example,
        // 6000 remaining gives 0 progressed out of 6000.
        int total = custom != null && custom.contains(TOTAL)
                ? Math.max(1, custom.getIntOr(TOTAL, 0))
                : Math.max(1, remaining);
        return OperationStatus.percentage((long) total - remaining, total);
    }
}
