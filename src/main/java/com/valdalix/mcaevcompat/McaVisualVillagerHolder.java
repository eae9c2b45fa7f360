/*
 * Declares getter and setter pairs for a visual and a process villager stack, a commit call, and
 * an invalidation hook that does nothing by default.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.world.item.ItemStack;

public interface McaVisualVillagerHolder {
    ItemStack mcaEvCompat$getVisualVillagerStack();

    void mcaEvCompat$setVisualVillagerStack(ItemStack stack);

    ItemStack mcaEvCompat$getProcessVillagerStack();

    void mcaEvCompat$setProcessVillagerStack(ItemStack stack);

    void mcaEvCompat$commitStoredVillagerStack(ItemStack stack);

    default void mcaEvCompat$invalidateDerivedInventory() {
    }
}
