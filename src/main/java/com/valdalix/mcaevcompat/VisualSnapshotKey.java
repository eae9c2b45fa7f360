/*
 * Builds a map key that groups stacks by appearance. It holds a copy of the source stack with
 * trade, inventory, XP, restock and capture or incubation progress fields stripped, so stacks
 * differing only in those compare equal. equals compares the item and all remaining components,
 * and hashCode uses the item alone, which equal keys always share.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class VisualSnapshotKey {
    private final ItemStack visual;

    private VisualSnapshotKey(ItemStack source) {
        // Copied so pruning never touches the caller's stack.
        this.visual = source.copy();
        CompoundTag data = CompatLogic.copyStoredMcaVillagerData(this.visual);
        if (data != null) {
            prune(data);
            // Writing the pruned data back may also stamp metadata when the type is an MCA type.
            StackDataCompat.setEasyVillagerData(this.visual, data);
        }
        CompoundTag custom = this.visual.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // getCompoundOrEmpty returns the nested tag itself, so removals edit custom in place; when
        // the key is absent they act on a detached empty tag and change nothing.
        pruneProgress(custom.getCompoundOrEmpty("mca_easy_villagers_compat"));
        // An empty root is not written, so a stack without custom data keeps that component
        // absent.
        if (!custom.isEmpty()) {
            CustomData.set(DataComponents.CUSTOM_DATA, this.visual, custom);
        }
    }

    public static VisualSnapshotKey of(ItemStack source) {
        return new VisualSnapshotKey(source);
    }

    /**
     * Prunes both the top level and a nested MCAData; a missing MCAData yields a detached empty
     * tag, so nothing happens.
     */
    static void prune(CompoundTag data) {
        pruneFields(data);
        pruneFields(data.getCompoundOrEmpty("MCAData"));
    }

    private static void pruneFields(CompoundTag data) {
        for (String key : new String[] {
                "Inventory",
                "Offers",
                "Gossips",
                "Xp",
                "LastRestock",
                "RestocksToday",
                "LastRestockGameTime"
        }) {
            data.remove(key);
        }
    }

    private static void pruneProgress(CompoundTag data) {
        data.remove("CapturedGameTime");
        data.remove("McaEvIncubatorRemainingTicks");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VisualSnapshotKey key
                && ItemStack.isSameItemSameComponents(visual, key.visual);
    }

    @Override
    public int hashCode() {
        // Every key for the same item lands in one hash bucket, which keeps the contract with
        // equals but can crowd that bucket.
        return visual.getItem().hashCode();
    }
}
