/*
 * Advances the incubator countdown stored in a stack's compat custom data and returns the
 * resulting stack together with its remaining ticks. It returns null when the stack has no numeric
 * countdown. A countdown already at 0 returns the same stack with 0. Otherwise the advanced
 * countdown is written into a copy of the stack.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public record IncubatorCounterUpdate(ItemStack snapshot, int remaining) {
    public static IncubatorCounterUpdate advance(ItemStack current, int amount) {
        CompoundTag custom = StackDataCompat.getCustomTag(current, "mca_easy_villagers_compat");
        if (custom == null || !NbtCompat.contains(custom, "McaEvIncubatorRemainingTicks", Tag.TAG_ANY_NUMERIC)) {
            return null;
        }
        int remaining = IncubatorProgress.normalize(custom.getIntOr("McaEvIncubatorRemainingTicks", 0));
        if (remaining == 0) {
            return new IncubatorCounterUpdate(current, 0);
        }
        IncubatorProgress.advance(custom, amount);

        ItemStack updated = current.copy();
        StackDataCompat.putCustomTag(updated, "mca_easy_villagers_compat", custom);
        return new IncubatorCounterUpdate(updated, custom.getIntOr("McaEvIncubatorRemainingTicks", 0));
    }
}
