/*
 * Replaces the first and second playVillagerSound calls inside BreederBlock's m_6227_ with empty
 * methods, so neither of those villager sounds plays while the rest of m_6227_ runs unchanged.
 */
package com.valdalix.easymcacompat.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.BreederBlock", remap = false)
public abstract class BreederBlockSoundMixin {
    /**
     * With require = 0, the game still loads if no matching call is found, and the sound then
     * plays as before.
     */
    @Redirect(
            method = "m_6227_",
            at = @org.spongepowered.asm.mixin.injection.At(value = "INVOKE", target = "Lde/maxhenkel/easyvillagers/blocks/VillagerBlockBase;playVillagerSound(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;)V", ordinal = 0),
            require = 0
    )
    private void easyMcaCompat$skipFirstInsertSound(Level level, BlockPos pos, SoundEvent sound) {
    }

    /**
     * ordinal counts matching calls from 0, so 1 selects the second playVillagerSound call in
     * m_6227_.
     */
    @Redirect(
            method = "m_6227_",
            at = @org.spongepowered.asm.mixin.injection.At(value = "INVOKE", target = "Lde/maxhenkel/easyvillagers/blocks/VillagerBlockBase;playVillagerSound(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;)V", ordinal = 1),
            require = 0
    )
    private void easyMcaCompat$skipSecondInsertSound(Level level, BlockPos pos, SoundEvent sound) {
    }
}
