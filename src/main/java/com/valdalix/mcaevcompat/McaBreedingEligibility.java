package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.api.StoredVillagerInfo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Determines whether an Easy Villagers item represents an MCA villager whose stored data marks
 * it as infertile.
 *
 * <p>The input stack is copied so it is never mutated, {@link CompatLogic#shouldHandleStack}
 * confirms this is an MCA villager, then the {@code infertile} trait is read out of the stored
 * NBT.</p>
 */
public final class McaBreedingEligibility {
    private McaBreedingEligibility() {
    }

    /**
     * Returns {@code true} only when {@code stack} contains an MCA villager snapshot that
     * records the villager as infertile.
     *
     * <p>Non-MCA stacks return {@code false} — the infertile check is not applied
     * to regular Easy Villagers items.</p>
     */
    public static boolean isInfertileMcaParent(ItemStack stack) {
        // Reads from a copy so checking a parent never alters the caller's stack.
        ItemStack view = stack.copy();
        return CompatLogic.shouldHandleStack(view)
            && hasInfertileTrait(CompatLogic.copyStoredMcaVillagerData(view));
    }

    static boolean hasInfertileTrait(CompoundTag data) {
        // A null snapshot counts as fertile.
        return data != null && StoredVillagerInfo.fromSnapshot(data).infertile();
    }
}
