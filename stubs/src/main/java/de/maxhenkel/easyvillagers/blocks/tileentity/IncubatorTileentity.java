// Stand-in for Easy Villagers's IncubatorTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Grows a baby villager taken from the input into an adult put into the output. */
public class IncubatorTileentity extends VillagerTileentity {
    private final SimpleContainer inputInventory = new SimpleContainer(4);
    private final SimpleContainer outputInventory = new SimpleContainer(4);

    public IncubatorTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public Container getInputInventory() {
        return inputInventory;
    }

    public Container getOutputInventory() {
        return outputInventory;
    }

    public void tickServer() {
        if (!hasVillager()) {
            for (int slot = 0; slot < inputInventory.getContainerSize(); slot++) {
                ItemStack stack = inputInventory.getItem(slot);
                if (stack.getItem() instanceof de.maxhenkel.easyvillagers.items.VillagerItem) {
                    setVillager(inputInventory.removeItem(slot, 1));
                    return;
                }
            }
            return;
        }
        EasyVillagerEntity villager = getVillagerEntity();
        if (villager == null) {
            return;
        }
        if (villager.isBaby()) {
            villager.setAge(Math.min(0, villager.getAge() + EasyVillagersMod.SERVER_CONFIG.incubatorSpeed.get()));
            saveVillagerEntity();
            setChanged();
            return;
        }
        saveVillagerEntity();
        if (outputInventory.addItem(getVillager().copy()).isEmpty()) {
            removeVillager();
        }
    }
}
