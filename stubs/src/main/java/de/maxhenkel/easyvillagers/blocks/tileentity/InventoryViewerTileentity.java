// Stand-in for Easy Villagers's InventoryViewerTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import java.util.List;

import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Shows the held villager's inventory and lets automation reach it through Easy Villagers' own villager. */
public class InventoryViewerTileentity extends VillagerTileentity {
    public InventoryViewerTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** Marks the viewer changed and sends it to clients, whose screens show the villager's inventory. */
    @Override
    public void setChanged() {
        super.setChanged();
        sync();
    }

    /** A handler over the inventory of Easy Villagers' villager; committed changes are written back into the held item. */
    public ResourceHandler<ItemResource> getItemHandler() {
        return new ItemHandler();
    }

    private class ItemHandler extends SnapshotJournal<List<ItemStack>> implements ResourceHandler<ItemResource> {
        private SimpleContainer inventory() {
            EasyVillagerEntity villager = getVillagerEntity();
            return villager == null ? new SimpleContainer(0) : villager.getInventory();
        }

        @Override
        public int size() {
            return inventory().getContainerSize();
        }

        @Override
        public ItemResource getResource(int index) {
            return ItemResource.of(inventory().getItem(index));
        }

        @Override
        public long getAmountAsLong(int index) {
            return inventory().getItem(index).getCount();
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            return resource.isEmpty() ? 64 : resource.toStack(1).getMaxStackSize();
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            return true;
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            ItemStack current = inventory().getItem(index);
            if (!current.isEmpty() && !resource.matches(current)) {
                return 0;
            }
            int moved = (int) Math.min(amount, getCapacityAsLong(index, resource) - current.getCount());
            updateSnapshots(transaction);
            inventory().setItem(index, resource.toStack(current.getCount() + moved));
            return moved;
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            if (!resource.matches(inventory().getItem(index))) {
                return 0;
            }
            updateSnapshots(transaction);
            return inventory().removeItem(index, amount).getCount();
        }

        @Override
        protected List<ItemStack> createSnapshot() {
            return inventory().getItems().stream().map(ItemStack::copy).toList();
        }

        @Override
        protected void revertToSnapshot(List<ItemStack> snapshot) {
            for (int index = 0; index < snapshot.size(); index++) {
                inventory().setItem(index, snapshot.get(index));
            }
        }

        @Override
        protected void onRootCommit(List<ItemStack> originalState) {
            saveVillagerEntity();
            setChanged();
        }
    }
}
