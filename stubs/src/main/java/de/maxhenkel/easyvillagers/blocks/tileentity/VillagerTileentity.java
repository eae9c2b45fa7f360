// Stand-in for Easy Villagers's VillagerTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A block holding one villager item, with Easy Villagers' own villager built from it. */
public class VillagerTileentity extends SyncableTileentity {
    protected ItemStack villager = ItemStack.EMPTY;
    protected EasyVillagerEntity villagerEntity;

    public VillagerTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public ItemStack getVillager() {
        return villager;
    }

    public boolean hasVillager() {
        return !villager.isEmpty();
    }

    public EasyVillagerEntity getVillagerEntity() {
        if (villagerEntity == null && hasVillager()) {
            VillagerData data = villager.get(ModItems.VILLAGER_DATA_COMPONENT);
            if (data != null) {
                villagerEntity = data.createEasyVillager(getLevel(), villager);
            }
        }
        return villagerEntity;
    }

    public void setVillager(ItemStack villager) {
        this.villager = villager;
        this.villagerEntity = null;
        setChanged();
        sync();
    }

    public ItemStack removeVillager() {
        ItemStack removed = villager;
        setVillager(ItemStack.EMPTY);
        return removed;
    }

    /** Writes the villager's current state back into the held item, as the blocks do after working or trading. */
    public void saveVillagerEntity() {
        if (villagerEntity != null && hasVillager()) {
            villager.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(villagerEntity));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        saveVillagerEntity();
        if (hasVillager()) {
            output.store("Villager", ItemStack.OPTIONAL_CODEC, villager);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        villager = input.read("Villager", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        villagerEntity = null;
    }
}
