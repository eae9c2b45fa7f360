/*
 * Silences the first playVillagerSound call inside FarmerBlock's m_6227_ by redirecting it to an
 * empty method.
 */
package com.valdalix.easymcacompat.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.FarmerBlock", remap = false)
public abstract class FarmerBlockSoundMixin {
    /**
     * Only ordinal 0 is redirected, so any later playVillagerSound call in m_6227_ still plays.
     * With require = 0, a missing target leaves the block unchanged.
     */
    @Redirect(
            method = "m_6227_",
            at = @org.spongepowered.asm.mixin.injection.At(value = "INVOKE", target = "Lde/maxhenkel/easyvillagers/blocks/VillagerBlockBase;playVillagerSound(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;)V", ordinal = 0),
            require = 0
    )
    private void easyMcaCompat$skipInsertSound(Level level, BlockPos pos, SoundEvent sound) {
    }
}
