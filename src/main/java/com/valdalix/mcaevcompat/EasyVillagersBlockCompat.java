/*
 * Runs MCA villager breeding for the Easy Villagers Breeder and supplies slot-search and config
 * helpers for block inputs. tryBreedMcaChild returns PASS when neither parent is an MCA stack.
 * Otherwise it asks breedingStatus whether the parents, food and output space are ready. When they
 * are, and the level is a server level, it builds the child stack, puts it in the first empty
 * output slot and consumes 24 food points. If insertion or consumption throws, both containers are
 * restored from snapshots. Failed attempts are recorded per block entity through OperationFailures
 * and cleared before each server-side attempt that passes the checks.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.api.OperationStatus;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.blocks.VillagerBlockBase;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class EasyVillagersBlockCompat {
    /**
     * Total food points one breeding consumes, counted with Villager.FOOD_POINTS.
     */
    private static final int BREEDING_FOOD_VALUE = 24;

    /**
     * PASS means neither parent is an MCA stack. CANCEL stops this attempt without a child.
     * SUCCESS means a child was placed and food was consumed.
     */
    public enum BreederResult {
        PASS,
        CANCEL,
        SUCCESS
    }

    private EasyVillagersBlockCompat() {
    }

    public static BreederResult tryBreedMcaChild(BlockEntity blockEntity,
                                                 ItemStack parentStack1,
                                                 ItemStack parentStack2,
                                                 Container foodInventory,
                                                 Container outputInventory) {
        // Working on copies keeps the checks and child creation below from touching the caller's
        // parent stacks.
        parentStack1 = parentStack1.copy();
        parentStack2 = parentStack2.copy();
        boolean parent1Mca = CompatLogic.shouldHandleStack(parentStack1);
        boolean parent2Mca = CompatLogic.shouldHandleStack(parentStack2);
        if (!parent1Mca && !parent2Mca) {
            return BreederResult.PASS;
        }

        // Every reason other than READY cancels rather than passes, including MIXED_PARENTS for
        // one MCA and one plain parent.
        OperationStatus.Reason status = breedingStatus(parentStack1, parentStack2, foodInventory, outputInventory);
        if (status != OperationStatus.Reason.READY) {
            return BreederResult.CANCEL;
        }

        Level level = blockEntity.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            return BreederResult.CANCEL;
        }
        // Old failure records are cleared only after readiness and the server-level check succeed,
        // so a non-ready tick keeps the earlier record.
        OperationFailures.clear(blockEntity);
        BlockPos pos = blockEntity.getBlockPos();

        ItemStack childStack;
        try {
            childStack = CompatLogic.createMcaChildStack(serverLevel, parentStack1, parentStack2, pos);
        } catch (RuntimeException invalidSnapshot) {
            OperationFailures.record(blockEntity, parentStack1, parentStack2);
            CompatLog.block("Blocked MCA breeding after snapshot validation failed: {}", invalidSnapshot.toString());
            return BreederResult.CANCEL;
        }
        if (childStack.isEmpty()) {
            OperationFailures.record(blockEntity, parentStack1, parentStack2);
            return BreederResult.CANCEL;
        }

        // breedingStatus returned READY only when an empty output slot existed, so this search
        // finds one.
        int outputSlot = findEmptySlot(outputInventory);
        // Both containers are snapshotted before any write, so the catch block can put them back
        // exactly.
        ItemStack[] foodBefore = copyContainer(foodInventory);
        ItemStack[] outputBefore = copyContainer(outputInventory);

        try {
            outputInventory.setItem(outputSlot, childStack);
            consumeBreedingFood(foodInventory);
            foodInventory.setChanged();
            outputInventory.setChanged();
        } catch (RuntimeException exception) {
            OperationFailures.record(blockEntity, parentStack1, parentStack2);
            restoreContainer(foodInventory, foodBefore);
            restoreContainer(outputInventory, outputBefore);
            McaEvCompat.LOGGER.error("Rolled back MCA Breeder because child insertion or food consumption failed", exception);
            return BreederResult.CANCEL;
        }

        VillagerBlockBase.playVillagerSound(level, pos, SoundEvents.VILLAGER_CELEBRATE);
        CompatLog.block("Created MCA child in Easy Villagers Breeder");
        return BreederResult.SUCCESS;
    }

    /**
     * Checks run in a fixed order and the first failure is reported: missing input, neither parent
     * MCA (NONE), only one parent MCA, an infertile parent, an incomplete visual snapshot, too
     * little food, a full output. If none apply, the result is READY.
     */
    public static OperationStatus.Reason breedingStatus(ItemStack firstStack, ItemStack secondStack,
                                                Container food, Container output) {
        if (firstStack.isEmpty() || secondStack.isEmpty()) {
            return OperationStatus.Reason.MISSING_INPUT;
        }

        firstStack = firstStack.copy();
        secondStack = secondStack.copy();
        boolean mcaA = CompatLogic.shouldHandleStack(firstStack);
        boolean mcaB = CompatLogic.shouldHandleStack(secondStack);
        if (!mcaA && !mcaB) {
            return OperationStatus.Reason.NONE;
        }
        if (mcaA != mcaB) {
            return OperationStatus.Reason.MIXED_PARENTS;
        }
        if (McaBreedingEligibility.isInfertileMcaParent(firstStack)
                || McaBreedingEligibility.isInfertileMcaParent(secondStack)) {
            return OperationStatus.Reason.INFERTILE;
        }
        if (!BlockVisualVillagers.hasCompleteVisualStack(firstStack)
                || !BlockVisualVillagers.hasCompleteVisualStack(secondStack)) {
            return OperationStatus.Reason.INVALID_SNAPSHOT;
        }
        if (!hasBreedingFood(food)) {
            return OperationStatus.Reason.MISSING_MATERIALS;
        }
        if (findEmptySlot(output) < 0) {
            return OperationStatus.Reason.OUTPUT_FULL;
        }
        return OperationStatus.Reason.READY;
    }

    /**
     * Returns -1 when no slot holds an Easy Villagers item.
     */
    public static int findFirstEasyVillagerItemSlot(NonNullList<ItemStack> inventory) {
        for (int i = 0; i < inventory.size(); i++) {
            if (CompatLogic.isEasyVillagerItem(inventory.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the first Easy Villagers item is checked; an MCA stack in a later slot does not count.
     */
    public static boolean isFirstEasyVillagerInputMca(NonNullList<ItemStack> inventory) {
        int slot = findFirstEasyVillagerItemSlot(inventory);
        return slot >= 0 && CompatLogic.shouldHandleStack(inventory.get(slot));
    }

    public static int findFirstEasyVillagerItemSlot(Container inventory) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (CompatLogic.isEasyVillagerItem(inventory.getItem(slot))) {
                return slot;
            }
        }
        return -1;
    }

    public static boolean isFirstEasyVillagerInputMca(Container inventory) {
        int slot = findFirstEasyVillagerItemSlot(inventory);
        return slot >= 0 && CompatLogic.shouldHandleStack(inventory.getItem(slot));
    }

    /**
     * The configured speed is clamped to at least 1, so a zero or negative setting still gives a
     * usable step.
     */
    public static int incubatorSpeed() {
        return Math.max(1, EasyVillagersMod.SERVER_CONFIG.incubatorSpeed.get());
    }

    public static int findEmptySlot(NonNullList<ItemStack> inventory) {
        for (int i = 0; i < inventory.size(); i++) {
            if (inventory.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public static int findEmptySlot(Container inventory) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasBreedingFood(Container foodInventory) {
        int value = 0;
        for (int slot = 0; slot < foodInventory.getContainerSize(); slot++) {
            ItemStack stack = foodInventory.getItem(slot);
            // Points are summed stack by stack, and the check stops as soon as 24 is reached. For
            // example, bread at 4 points needs 6 items.
            value += Villager.FOOD_POINTS.getOrDefault(stack.getItem(), 0) * stack.getCount();
            if (value >= BREEDING_FOOD_VALUE) {
                return true;
            }
        }
        return false;
    }

    private static void consumeBreedingFood(Container foodInventory) {
        int value = 0;
        for (int slot = 0; slot < foodInventory.getContainerSize(); slot++) {
            ItemStack stack = foodInventory.getItem(slot);
            int foodValue = Villager.FOOD_POINTS.getOrDefault(stack.getItem(), 0);
            if (foodValue <= 0) {
                continue;
            }

            // Items are removed one at a time so no more food is used than needed. With 3 bread
            // followed by potatoes, all 3 bread give 12 points, then 12 potatoes bring the total
            // to 24.
            while (!stack.isEmpty()) {
                value += foodValue;
                stack.shrink(1);
                if (value >= BREEDING_FOOD_VALUE) {
                    return;
                }
            }
        }
    }

    private static ItemStack[] copyContainer(Container inventory) {
        ItemStack[] copy = new ItemStack[inventory.getContainerSize()];
        for (int slot = 0; slot < copy.length; slot++) {
            copy[slot] = inventory.getItem(slot).copy();
        }
        return copy;
    }

    private static void restoreContainer(Container inventory, ItemStack[] snapshot) {
        // If the slot count changed, the snapshot no longer lines up with the slots, so the method
        // throws instead of writing items into the wrong slots.
        if (inventory.getContainerSize() != snapshot.length) {
            throw new IllegalStateException("Cannot restore a changed Breeder inventory shape");
        }
        for (int slot = 0; slot < snapshot.length; slot++) {
            // Each slot receives its own copy, so the container does not share stack objects with
            // the snapshot array.
            inventory.setItem(slot, snapshot[slot].copy());
        }
        inventory.setChanged();
    }
}
