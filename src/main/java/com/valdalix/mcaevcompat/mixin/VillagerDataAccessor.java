package com.valdalix.mcaevcompat.mixin;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the internal NBT snapshot stored by Easy Villagers villager data components.
 */
@Mixin(value = VillagerData.class, remap = false)
public interface VillagerDataAccessor {
    /**
     * Reads the nbt field directly. The returned tag is the stored instance, not a copy, so any
     * mutation changes the component.
     */
    @Accessor("nbt")
    CompoundTag mcaEvCompat$getNbt();
}
