// Stand-in for Easy Villagers's ConverterTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import java.util.UUID;

import de.maxhenkel.easyvillagers.items.VillagerItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** Turns a villager into a zombie villager and cures it again, with a golden apple and a weakness potion. */
public class ConverterTileentity extends VillagerTileentity {
    private final SimpleContainer inputInventory = new SimpleContainer(4);
    private final SimpleContainer outputInventory = new SimpleContainer(4);
    protected long timer;
    protected UUID owner;

    public ConverterTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public static int getZombifyTime() {
        return 100;
    }

    public static int getCureTime() {
        return 200;
    }

    public static int getConvertTime() {
        return 300;
    }

    public static int getFinalizeTime() {
        return 400;
    }

    public static boolean isWeakness(ItemResource resource) {
        PotionContents contents = resource.get(DataComponents.POTION_CONTENTS);
        return resource.getItem() == Items.POTION && contents != null
                && ("minecraft:weakness".equals(contents.potion()) || "minecraft:long_weakness".equals(contents.potion()));
    }

    public Container getInputInventory() {
        return inputInventory;
    }

    public Container getOutputInventory() {
        return outputInventory;
    }

    public long getTimer() {
        return timer;
    }

    public void tickServer() {
        if (!hasVillager()) {
            int villagerSlot = -1;
            int appleSlot = -1;
            int weaknessSlot = -1;
            for (int slot = 0; slot < inputInventory.getContainerSize(); slot++) {
                ItemStack stack = inputInventory.getItem(slot);
                if (villagerSlot < 0 && stack.getItem() instanceof VillagerItem) {
                    villagerSlot = slot;
                } else if (appleSlot < 0 && stack.is(Items.GOLDEN_APPLE)) {
                    appleSlot = slot;
                } else if (weaknessSlot < 0 && !stack.isEmpty() && isWeakness(ItemResource.of(stack))) {
                    weaknessSlot = slot;
                }
            }
            if (villagerSlot >= 0 && appleSlot >= 0 && weaknessSlot >= 0) {
                inputInventory.removeItem(appleSlot, 1);
                inputInventory.removeItem(weaknessSlot, 1);
                setVillager(inputInventory.removeItem(villagerSlot, 1));
                timer = 0;
            }
            return;
        }
        if (timer < getFinalizeTime()) {
            timer++;
            setChanged();
            return;
        }
        saveVillagerEntity();
        if (outputInventory.addItem(getVillager().copy()).isEmpty()) {
            removeVillager();
            timer = 0;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("Timer", timer);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        timer = input.getLongOr("Timer", 0);
    }
}
