/*
 * Gives compat code typed access to a villager tile entity's stored villager stack and cached
 * entity, and lets it call the tile entity's own hasVillager, setVillager and removeVillager;
 * callers cast the tile entity to this interface.
 */
package com.valdalix.mcaevcompat.mixin;

import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Accessors into Easy Villagers villager tile entity internals.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.VillagerTileentity", remap = false)
public interface VillagerTileentityAccessor {
    @Accessor("villager")
    ItemStack mcaEvCompat$getStoredVillager();

    @Accessor("villagerEntity")
    EasyVillagerEntity mcaEvCompat$getCachedVillagerEntity();

    @Invoker("hasVillager")
    boolean mcaEvCompat$hasVillager();

    /**
     * This runs the real setVillager, so the injections VillagerTileentityMixin places on it run
     * as well.
     */
    @Invoker("setVillager")
    void mcaEvCompat$setVillager(ItemStack villager);

    @Invoker("removeVillager")
    ItemStack mcaEvCompat$removeVillager();
}
