/*
 * Presents the villager stack stored in an Inventory Viewer as an item handler by wrapping it in a
 * McaStoredInventory and passing every slot query and edit to it. The journal's snapshot is the
 * whole stored ItemStack. Before the first change in a transaction, updateSnapshots records it. An
 * abort rebuilds the inventory from that stack, and only the outermost commit writes back through
 * save().
 */
package com.valdalix.mcaevcompat.inventory;

import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Exposes an Inventory Viewer's full MCA inventory (storage and equipment) to automation; each
 * slot is handed to the stored inventory, which keeps equipment backed. Changes are undone when
 * their transaction is aborted, and the tile is saved when the root transaction commits.
 */
public final class McaInventoryItemHandler extends SnapshotJournal<ItemStack> implements ResourceHandler<ItemResource> {
    private final InventoryViewerTileentity tile;
    /**
     * Replaced on every revert. The constructor fills it the same way, so it is set from
     * construction onward.
     */
    private McaStoredInventory inventory;

    public McaInventoryItemHandler(InventoryViewerTileentity tile, ItemStack authoritativeSnapshot) {
        this.tile = tile;
        revertToSnapshot(authoritativeSnapshot);
    }

    @Override
    protected ItemStack createSnapshot() {
        // Taken by updateSnapshots before a transaction's first change, so a later abort can hand
        // this stack back to revertToSnapshot.
        return inventory.currentStack();
    }

    @Override
    protected void revertToSnapshot(ItemStack snapshot) {
        // An abort swaps in a whole new inventory built from the recorded stack rather than
        // undoing slot edits one by one.
        inventory = new McaStoredInventory(tile, snapshot);
        // The flag belongs to the new instance, so it has to be set again after each rebuild.
        inventory.saveOnCommitOnly = true;
    }

    @Override
    protected void onRootCommit(ItemStack originalState) {
        // Nested commits reach nothing here; the tile is written once, after the outermost
        // transaction commits.
        inventory.save();
    }

    /** Whether this handler still wraps the given stored stack. */
    public boolean matches(ItemStack authoritativeSnapshot) {
        return inventory.matches(authoritativeSnapshot);
    }

    @Override
    public int size() {
        return inventory.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(inventory.getItem(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return inventory.getItem(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        // Equipment slots hold a single piece.
        int stackLimit = resource.isEmpty() ? inventory.getMaxStackSize() : resource.toStack(1).getMaxStackSize();
        // For example, bread in a storage slot gets 64, while any index at or above
        // MCA_INVENTORY_SIZE gets 1, whatever the item.
        return index >= McaStoredInventory.MCA_INVENTORY_SIZE ? 1 : stackLimit;
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // Storage slots take any item; equipment slots ask canSetEquipment with a one-item stack.
        return index < McaStoredInventory.MCA_INVENTORY_SIZE || inventory.canSetEquipment(index, resource.toStack(1));
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = inventory.getItem(index);
        // The last test groups as (occupied and a different item), because && binds tighter than
        // ||.
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource) || !current.isEmpty() && !resource.matches(current)) {
            return 0;
        }
        // With 60 bread in a storage slot and 10 offered, 64 - 60 = 4 are inserted; a filled
        // equipment slot gives 1 - 1 = 0.
        int inserted = (int) Math.min(amount, getCapacityAsLong(index, resource) - current.getCount());
        // Returning here, before updateSnapshots, keeps refused inserts out of the journal.
        if (inserted <= 0) {
            return 0;
        }
        updateSnapshots(transaction);
        // Writes a new stack of the old count plus the inserted amount, built from the resource.
        inventory.setItem(index, resource.toStack(current.getCount() + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !resource.matches(inventory.getItem(index))) {
            return 0;
        }
        updateSnapshots(transaction);
        // The amount reported is the size of the stack that removeItem hands back.
        return inventory.removeItem(index, amount).getCount();
    }
}
