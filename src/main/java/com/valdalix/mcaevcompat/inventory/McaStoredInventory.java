/*
 * Rebuilds an MCA villager from the Inventory Viewer's stored stack and edits that villager
 * through the Container slot interface. equipmentBackings is the shared state: it records which
 * storage slot holds each equipped piece's backing unit. EquipmentBackingRules picks slots from
 * plain count, limit and match arrays built here. Every mutation changes the villager first and
 * then calls setChanged. setChanged drops pieces whose recorded backing no longer exists, then
 * merges the villager's state into the last snapshot and commits it to the tile. The reconciling
 * and saving flags stop those steps from re-entering themselves.
 */
package com.valdalix.mcaevcompat.inventory;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.McaEvCompat;
import com.valdalix.mcaevcompat.McaVisualVillagerHolder;

import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;

import java.util.Arrays;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Wraps an MCA villager as a vanilla {@link Container}. Slots 0-26 map to the villager's 27-slot
 * inventory and slots 27-32 to its equipment. Each equipped item is backed by one unit in the
 * inventory: equipping an item adds that unit, and removing the equipment takes it away again.
 */
public final class McaStoredInventory implements Container {
    /**
     * 27 + 6 = 33 container slots; container slot 27 + i is EQUIPMENT[i].
     */
    public static final int MCA_INVENTORY_SIZE = 27;

    public static final int EQUIPMENT_SIZE = 6;

    public static final int TOTAL_SIZE = MCA_INVENTORY_SIZE + EQUIPMENT_SIZE;

    /**
     * Also returned by insertBackingUnit when storage is full.
     */
    private static final int NO_BACKING_SLOT = -1;

    /**
     * Array order defines equipment indices, which the menu relies on: 27-30 armor, 31 main hand,
     * 32 offhand.
     */
    private static final EquipmentSlot[] EQUIPMENT = new EquipmentSlot[]{
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND
    };

    private final InventoryViewerTileentity tile;
    private final VillagerEntityMCA villager;

    /** For each equipment slot, the inventory slot holding its backing unit, or -1 if none. */
    private final int[] equipmentBackings = new int[EQUIPMENT_SIZE];

    /**
     * Last stack committed to the tile. save replaces it, and currentStack merges the live
     * villager into it.
     */
    private ItemStack snapshot;
    private boolean saving;
    /** Set by the item handler, whose changes are saved when their transaction commits. */
    boolean saveOnCommitOnly;
    /**
     * Prevents nested runs of either reconcile method.
     */
    private boolean reconciling;

    public McaStoredInventory(InventoryViewerTileentity tile) {
        this(tile, BlockVisualVillagers.getAuthoritativeMcaStack(tile));
    }

    McaStoredInventory(InventoryViewerTileentity tile, ItemStack authoritativeSnapshot) {
        this.tile = tile;
        this.snapshot = authoritativeSnapshot.copy();
        // Throws if the stack does not rebuild into an MCA villager, so no container exists
        // without one.
        Villager reconstructed = CompatLogic.createStoredMcaVillagerEntity(tile.getLevel(), snapshot);
        if (!(reconstructed instanceof VillagerEntityMCA mcaVillager)) {
            throw new IllegalStateException("Inventory Viewer contains invalid MCA villager data");
        }
        this.villager = mcaVillager;
        // Must run before reconciling. Left at the default 0, every piece would look backed by
        // slot 0, and reservationsFor(0) would report 6.
        Arrays.fill(equipmentBackings, NO_BACKING_SLOT);
        // Saves at construction only when units were inserted, so opening a viewer whose equipment
        // is already backed writes nothing.
        if (reconcileInitialEquipment()) {
            save();
        }
    }

    @Override
    public int getContainerSize() {
        return TOTAL_SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (int slot = 0; slot < TOTAL_SIZE; slot++) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= TOTAL_SIZE) {
            return ItemStack.EMPTY;
        }
        return isInventorySlot(slot)
                ? villager.getInventory().getItem(slot)
                : villager.getItemBySlot(EQUIPMENT[equipmentIndex(slot)]);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= TOTAL_SIZE || amount <= 0) {
            return ItemStack.EMPTY;
        }
        if (isInventorySlot(slot)) {
            // Afterwards, any equipment whose backing slot no longer has enough matching units is
            // unequipped. For example, taking the only iron helmet from slot 3, when slot 3 backs
            // the worn helmet, leaves count 0 and empties the head slot.
            ItemStack removed = villager.getInventory().removeItem(slot, amount);
            if (!removed.isEmpty()) {
                reconcileBackingsForInventorySlot(slot);
                setChanged();
            }
            return removed;
        }
        // The amount is ignored for equipment; the single piece is removed with its backing unit.
        return removeEquipment(equipmentIndex(slot));
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= TOTAL_SIZE) {
            return ItemStack.EMPTY;
        }
        if (isInventorySlot(slot)) {
            ItemStack removed = villager.getInventory().removeItemNoUpdate(slot);
            if (!removed.isEmpty()) {
                reconcileBackingsForInventorySlot(slot);
                setChanged();
            }
            return removed;
        }
        return removeEquipment(equipmentIndex(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= TOTAL_SIZE) {
            return;
        }
        if (isInventorySlot(slot)) {
            // Overwriting a backing slot with a different item unequips every piece it backed.
            villager.getInventory().setItem(slot, stack);
            reconcileBackingsForInventorySlot(slot);
            setChanged();
        } else {
            setEquipment(equipmentIndex(slot), stack);
        }
    }

    /** Checks whether the inventory has room for a backing unit of the given equipment. */
    public boolean canSetEquipment(int containerSlot, ItemStack stack) {
        // Only equipment slots with a non-empty stack qualify.
        if (containerSlot < MCA_INVENTORY_SIZE || containerSlot >= TOTAL_SIZE || stack.isEmpty()) {
            return false;
        }
        int equipmentIndex = equipmentIndex(containerSlot);
        ItemStack current = getEquipment(equipmentIndex);
        // A same-item replacement keeps the current backing, so no capacity is needed.
        if (sameItem(current, stack)) {
            return true;
        }
        // setEquipment releases the current backing first, so one unit of that slot counts as
        // free. Example: a helmet backed by slot 5 holding one helmet, swapped for a different
        // helmet, gives slot 5 an effective count of 0, so the check passes.
        int releasedSlot = equipmentBackings[equipmentIndex];
        for (int slot = 0; slot < MCA_INVENTORY_SIZE; slot++) {
            ItemStack existing = villager.getInventory().getItem(slot);
            int releasedUnits = slot == releasedSlot ? 1 : 0;
            int effectiveCount = Math.max(0, existing.getCount() - releasedUnits);
            if (effectiveCount == 0) {
                return true;
            }
            if (sameItem(existing, stack) && effectiveCount < existing.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    /** Assigns each equipped item a backing unit, inserting one into storage where none is free. */
    private boolean reconcileInitialEquipment() {
        boolean changed = false;
        // findUnreservedMatchingUnit sees the reservations made by earlier iterations. Two
        // identical pieces with one stored unit therefore get that unit and one newly inserted
        // unit.
        for (int equipmentIndex = 0; equipmentIndex < EQUIPMENT_SIZE; equipmentIndex++) {
            ItemStack equipment = getEquipment(equipmentIndex);
            if (equipment.isEmpty()) {
                continue;
            }
            int backing = findUnreservedMatchingUnit(equipment);
            if (backing < 0) {
                backing = insertBackingUnit(equipment);
                changed |= backing >= 0;
            }
            equipmentBackings[equipmentIndex] = backing;
            // The piece stays equipped with -1; reconcileAllBackings leaves -1 entries untouched.
            if (backing < 0) {
                McaEvCompat.LOGGER.warn(
                        "Inventory Viewer kept unbacked MCA equipment {} because all 27 villager slots are full",
                        EQUIPMENT[equipmentIndex]);
            }
        }
        return changed;
    }

    private void setEquipment(int equipmentIndex, ItemStack requested) {
        // Only one unit is ever equipped, whatever count was requested.
        ItemStack next = requested.isEmpty() ? ItemStack.EMPTY : requested.copyWithCount(1);
        ItemStack current = getEquipment(equipmentIndex);
        // sameItem is false when either side is empty, so emptying an empty slot takes the full
        // path below, which then changes nothing but still calls setChanged.
        if (sameItem(current, next)) {
            villager.setItemSlot(EQUIPMENT[equipmentIndex], next);
            setChanged();
            return;
        }

        // Rollback state: releaseBacking shrinks storage before the insert, and a failed insert
        // must undo that.
        ItemStack[] inventoryBefore = copyInventory();
        ItemStack equipmentBefore = current.copy();
        int backingBefore = equipmentBackings[equipmentIndex];

        // Releasing must come before clearing the slot, because releaseBacking compares the
        // storage stack with the still-equipped piece. Cleared first, that comparison fails and no
        // unit is taken.
        releaseBacking(equipmentIndex);
        villager.setItemSlot(EQUIPMENT[equipmentIndex], ItemStack.EMPTY);
        if (!next.isEmpty()) {
            int backing = insertBackingUnit(next);
            if (backing < 0) {
                restoreInventory(inventoryBefore);
                equipmentBackings[equipmentIndex] = backingBefore;
                villager.setItemSlot(EQUIPMENT[equipmentIndex], equipmentBefore);
                McaEvCompat.LOGGER.warn(
                        "Rejected MCA equipment change for {} because the 27-slot inventory has no capacity",
                        EQUIPMENT[equipmentIndex]);
                return;
            }
            equipmentBackings[equipmentIndex] = backing;
            villager.setItemSlot(EQUIPMENT[equipmentIndex], next);
        }
        setChanged();
    }

    private ItemStack removeEquipment(int equipmentIndex) {
        ItemStack current = getEquipment(equipmentIndex);
        if (current.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Same order as setEquipment: release while the piece is still equipped, then clear it.
        ItemStack removed = current.copyWithCount(1);
        releaseBacking(equipmentIndex);
        villager.setItemSlot(EQUIPMENT[equipmentIndex], ItemStack.EMPTY);
        setChanged();
        return removed;
    }

    private void releaseBacking(int equipmentIndex) {
        int backing = equipmentBackings[equipmentIndex];
        equipmentBackings[equipmentIndex] = NO_BACKING_SLOT;
        if (backing < 0 || backing >= MCA_INVENTORY_SIZE) {
            return;
        }

        ItemStack inventoryStack = villager.getInventory().getItem(backing);
        ItemStack equipment = getEquipment(equipmentIndex);
        // If the backing slot now holds something else, nothing is taken from it.
        if (!inventoryStack.isEmpty() && sameItem(inventoryStack, equipment)) {
            inventoryStack.shrink(1);
            if (inventoryStack.isEmpty()) {
                villager.getInventory().setItem(backing, ItemStack.EMPTY);
            }
        }
    }

    private int insertBackingUnit(ItemStack equipment) {
        int[] counts = new int[MCA_INVENTORY_SIZE];
        int[] limits = new int[MCA_INVENTORY_SIZE];
        boolean[] matches = new boolean[MCA_INVENTORY_SIZE];
        for (int slot = 0; slot < MCA_INVENTORY_SIZE; slot++) {
            ItemStack existing = villager.getInventory().getItem(slot);
            counts[slot] = existing.getCount();
            // An empty slot's limit comes from the equipment itself.
            limits[slot] = existing.isEmpty() ? equipment.getMaxStackSize() : existing.getMaxStackSize();
            matches[slot] = sameItem(existing, equipment);
        }
        // Any matching non-full stack wins over an earlier empty slot. For example, with slot 0
        // empty and slot 4 holding 10 torches, a torch goes to slot 4, which becomes 11.
        int target = EquipmentBackingRules.findInsertionSlot(counts, limits, matches);
        if (target < 0) {
            return NO_BACKING_SLOT;
        }

        ItemStack existing = villager.getInventory().getItem(target);
        if (existing.isEmpty()) {
            villager.getInventory().setItem(target, equipment.copyWithCount(1));
        } else {
            existing.grow(1);
        }
        return target;
    }

    /** Finds matching storage that is not already reserved as a backing by any equipment slot. */
    private int findUnreservedMatchingUnit(ItemStack equipment) {
        int[] counts = new int[MCA_INVENTORY_SIZE];
        int[] reservations = new int[MCA_INVENTORY_SIZE];
        boolean[] matches = new boolean[MCA_INVENTORY_SIZE];
        for (int slot = 0; slot < MCA_INVENTORY_SIZE; slot++) {
            ItemStack existing = villager.getInventory().getItem(slot);
            counts[slot] = existing.getCount();
            // Counts units already promised to equipment, so a slot is free only when its count
            // exceeds its reservations.
            reservations[slot] = reservationsFor(slot);
            matches[slot] = sameItem(existing, equipment);
        }
        return EquipmentBackingRules.findUnreservedMatchingUnit(counts, reservations, matches);
    }

    private void reconcileBackingsForInventorySlot(int inventorySlot) {
        if (reconciling) {
            return;
        }
        reconciling = true;
        try {
            ItemStack inventoryStack = villager.getInventory().getItem(inventorySlot);
            // Pieces backed by this slot claim units in equipment-index order. Example: slot 7
            // drops to 1 torch while backing both hands; the main hand keeps its backing and the
            // offhand is unequipped.
            int available = inventoryStack.getCount();
            for (int equipmentIndex = 0; equipmentIndex < EQUIPMENT_SIZE; equipmentIndex++) {
                if (equipmentBackings[equipmentIndex] != inventorySlot) {
                    continue;
                }
                ItemStack equipment = getEquipment(equipmentIndex);
                if (available > 0 && sameItem(inventoryStack, equipment)) {
                    available--;
                } else {
                    equipmentBackings[equipmentIndex] = NO_BACKING_SLOT;
                    villager.setItemSlot(EQUIPMENT[equipmentIndex], ItemStack.EMPTY);
                }
            }
        } finally {
            reconciling = false;
        }
    }

    private void reconcileAllBackings() {
        if (reconciling) {
            return;
        }
        reconciling = true;
        try {
            int[] availableUnits = new int[MCA_INVENTORY_SIZE];
            for (int slot = 0; slot < MCA_INVENTORY_SIZE; slot++) {
                // One shared budget per slot, so several pieces pointing at one slot cannot each
                // claim the same unit.
                availableUnits[slot] = villager.getInventory().getItem(slot).getCount();
            }
            for (int equipmentIndex = 0; equipmentIndex < EQUIPMENT_SIZE; equipmentIndex++) {
                int backing = equipmentBackings[equipmentIndex];
                ItemStack equipment = getEquipment(equipmentIndex);
                boolean valid = backing >= 0 && backing < MCA_INVENTORY_SIZE
                        && availableUnits[backing] > 0
                        && sameItem(villager.getInventory().getItem(backing), equipment);
                if (valid) {
                    availableUnits[backing]--;
                } else if (backing != NO_BACKING_SLOT) {
                    equipmentBackings[equipmentIndex] = NO_BACKING_SLOT;
                    villager.setItemSlot(EQUIPMENT[equipmentIndex], ItemStack.EMPTY);
                }
            }
        } finally {
            reconciling = false;
        }
    }

    private int reservationsFor(int inventorySlot) {
        int count = 0;
        for (int backing : equipmentBackings) {
            if (backing == inventorySlot) {
                count++;
            }
        }
        return count;
    }

    private ItemStack getEquipment(int equipmentIndex) {
        return villager.getItemBySlot(EQUIPMENT[equipmentIndex]);
    }

    private ItemStack[] copyInventory() {
        ItemStack[] copy = new ItemStack[MCA_INVENTORY_SIZE];
        for (int slot = 0; slot < MCA_INVENTORY_SIZE; slot++) {
            // Copies, so the in-place shrink and grow during the change cannot alter the rollback
            // state.
            copy[slot] = villager.getInventory().getItem(slot).copy();
        }
        return copy;
    }

    private void restoreInventory(ItemStack[] copy) {
        for (int slot = 0; slot < MCA_INVENTORY_SIZE; slot++) {
            villager.getInventory().setItem(slot, copy[slot]);
        }
    }

    private static boolean sameItem(ItemStack first, ItemStack second) {
        // An empty stack never matches, so an empty slot can never serve as a backing.
        return !first.isEmpty() && !second.isEmpty() && ItemStack.isSameItemSameComponents(first, second);
    }

    private static boolean isInventorySlot(int slot) {
        return slot < MCA_INVENTORY_SIZE;
    }

    private static int equipmentIndex(int slot) {
        return slot - MCA_INVENTORY_SIZE;
    }

    /**
     * Every change reconciles first and then saves, so a piece without a backing is never
     * persisted. With saveOnCommitOnly set, the item handler saves when its transaction commits.
     */
    @Override
    public void setChanged() {
        reconcileAllBackings();
        if (!saveOnCommitOnly) {
            save();
        }
    }

    public void save() {
        // Does nothing on the client, without a level, or when called again during a commit.
        if (saving || tile.getLevel() == null || tile.getLevel().isClientSide()) {
            return;
        }
        saving = true;
        try {
            ItemStack merged = currentStack();
            // Updated before the commit, so matches() reflects what was handed to the tile. The
            // cast throws if the tile does not implement McaVisualVillagerHolder.
            this.snapshot = merged;
            ((McaVisualVillagerHolder) tile).mcaEvCompat$commitStoredVillagerStack(merged);
        } finally {
            saving = false;
        }
    }

    /** The last committed stack with the villager's current state merged in, without saving it. */
    ItemStack currentStack() {
        return BlockVisualVillagers.mergeInventoryViewerEntityState(snapshot, villager, tile.getLevel().registryAccess());
    }

    boolean matches(ItemStack authoritativeSnapshot) {
        // Requires an equal count as well as the same item and components.
        return ItemStack.isSameItemSameComponents(snapshot, authoritativeSnapshot)
                && snapshot.getCount() == authoritativeSnapshot.getCount();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared, measured to the block's center.
        return !tile.isRemoved()
                && tile.hasVillager()
                && player.distanceToSqr(tile.getBlockPos().getCenter()) <= 64.0D;
    }

    @Override
    public void clearContent() {
        // Backings are cleared first, so the reconcile step in setChanged finds nothing left to
        // unequip.
        for (int equipmentIndex = 0; equipmentIndex < EQUIPMENT_SIZE; equipmentIndex++) {
            equipmentBackings[equipmentIndex] = NO_BACKING_SLOT;
            villager.setItemSlot(EQUIPMENT[equipmentIndex], ItemStack.EMPTY);
        }
        villager.getInventory().clearContent();
        setChanged();
    }
}
