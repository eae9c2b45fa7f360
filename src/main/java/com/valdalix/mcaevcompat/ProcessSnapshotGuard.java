/*
 * Checks that an item stack carries stored MCA villager data with a UUID and a recognised MCA
 * villager type. Also snapshots and rolls back an item inventory slot by slot, copying each stack.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ProcessSnapshotGuard {
    private ProcessSnapshotGuard() {
    }

    public static boolean valid(ItemStack stack) {
        CompoundTag data = CompatLogic.copyStoredMcaVillagerData(stack);
        return data != null
                && NbtCompat.hasUuid(data, "UUID")
                && McaVillagerCompat.isMcaVillagerType(CompatLogic.getStoredMcaEntityTypeId(stack));
    }

    public static NonNullList<ItemStack> copy(NonNullList<ItemStack> inventory) {
        NonNullList<ItemStack> result = NonNullList.withSize(inventory.size(), ItemStack.EMPTY);
        for (int i = 0; i < inventory.size(); i++) {
            result.set(i, inventory.get(i).copy());
        }
        return result;
    }

    /**
     * Expects before to hold at least as many slots as inventory, as a list from copy of that
     * inventory does; copying again leaves the snapshot reusable.
     */
    public static void restore(NonNullList<ItemStack> inventory, NonNullList<ItemStack> before) {
        for (int i = 0; i < inventory.size(); i++) {
            inventory.set(i, before.get(i).copy());
        }
    }
}
