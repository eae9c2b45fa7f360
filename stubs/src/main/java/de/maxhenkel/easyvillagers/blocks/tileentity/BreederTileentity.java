// Stand-in for Easy Villagers's BreederTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Breeds two villager items into a baby villager item, eating food. */
public class BreederTileentity extends VillagerTileentity {
    protected ItemStack villager1 = ItemStack.EMPTY;
    protected ItemStack villager2 = ItemStack.EMPTY;
    protected EasyVillagerEntity villagerEntity1;
    protected EasyVillagerEntity villagerEntity2;
    private final SimpleContainer foodInventory = new SimpleContainer(4);
    private final SimpleContainer outputInventory = new SimpleContainer(4);
    private int particles;

    public BreederTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public Container getFoodInventory() {
        return foodInventory;
    }

    public Container getOutputInventory() {
        return outputInventory;
    }

    public ItemStack getVillager1() {
        return villager1;
    }

    public ItemStack getVillager2() {
        return villager2;
    }

    public boolean hasVillager1() {
        return !villager1.isEmpty();
    }

    public boolean hasVillager2() {
        return !villager2.isEmpty();
    }

    public EasyVillagerEntity getVillagerEntity1() {
        if (villagerEntity1 == null && hasVillager1()) {
            villagerEntity1 = villager1.get(ModItems.VILLAGER_DATA_COMPONENT).createEasyVillager(getLevel(), villager1);
        }
        return villagerEntity1;
    }

    public EasyVillagerEntity getVillagerEntity2() {
        if (villagerEntity2 == null && hasVillager2()) {
            villagerEntity2 = villager2.get(ModItems.VILLAGER_DATA_COMPONENT).createEasyVillager(getLevel(), villager2);
        }
        return villagerEntity2;
    }

    public void setVillager1(ItemStack villager) {
        villager1 = villager;
        villagerEntity1 = null;
        setChanged();
        sync();
    }

    public void setVillager2(ItemStack villager) {
        villager2 = villager;
        villagerEntity2 = null;
        setChanged();
        sync();
    }

    public ItemStack removeVillager1() {
        ItemStack removed = villager1;
        setVillager1(ItemStack.EMPTY);
        return removed;
    }

    public ItemStack removeVillager2() {
        ItemStack removed = villager2;
        setVillager2(ItemStack.EMPTY);
        return removed;
    }

    /** Breeds when both parents are adults, the food holds enough points and the output has room. */
    public void tryBreed() {
        if (!(getLevel() instanceof ServerLevel level) || !hasVillager1() || !hasVillager2()) {
            return;
        }
        EasyVillagerEntity parent1 = getVillagerEntity1();
        EasyVillagerEntity parent2 = getVillagerEntity2();
        if (parent1 == null || parent2 == null || parent1.isBaby() || parent2.isBaby() || !removeFood(true)) {
            return;
        }
        Villager child = parent1.getBreedOffspring(level, parent2);
        ItemStack childItem = new ItemStack(ModItems.VILLAGER);
        childItem.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(child));
        if (!outputInventory.addItem(childItem).isEmpty()) {
            return;
        }
        removeFood(false);
        spawnParticles();
        setChanged();
    }

    private boolean removeFood(boolean simulate) {
        int available = 0;
        for (int slot = 0; slot < foodInventory.getContainerSize(); slot++) {
            ItemStack stack = foodInventory.getItem(slot);
            available += Villager.FOOD_POINTS.getOrDefault(stack.getItem(), 0) * stack.getCount();
        }
        if (available < 12 || simulate) {
            return available >= 12;
        }
        int needed = 12;
        for (int slot = 0; slot < foodInventory.getContainerSize() && needed > 0; slot++) {
            ItemStack stack = foodInventory.getItem(slot);
            int points = Villager.FOOD_POINTS.getOrDefault(stack.getItem(), 0);
            while (points > 0 && !stack.isEmpty() && needed > 0) {
                stack.shrink(1);
                needed -= points;
            }
        }
        return true;
    }

    /**
     * This stub only counts the calls, read back through getParticleCount, while Easy Villagers'
     * breeder shows particles in the level.
     */
    public void spawnParticles() {
        particles++;
    }

    public int getParticleCount() {
        return particles;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (hasVillager1()) {
            output.store("Villager1", ItemStack.OPTIONAL_CODEC, villager1);
        }
        if (hasVillager2()) {
            output.store("Villager2", ItemStack.OPTIONAL_CODEC, villager2);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ItemStack first = input.read("Villager1", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        if (first.isEmpty()) {
            removeVillager1();
        } else {
            setVillager1(first);
        }
        ItemStack second = input.read("Villager2", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        if (second.isEmpty()) {
            // Easy Villagers clears the first parent here where the second was meant.
            removeVillager1();
        } else {
            setVillager2(second);
        }
    }
}
