package com.valdalix.mcaevcompat;

import net.minecraft.world.item.ItemStack;

/**
 * Exposes the villager stack shown in a breeder visual slot.
 */
public interface McaBreederVisualHolder {
    /**
     * Returns the villager stack shown in the breeder visual slot at the given index.
     */
    ItemStack mcaEvCompat$getBreederVisualVillager(int index);
}
