/*
 * Silences two sounds in TraderBlockBase's m_6227_, each by redirecting the call to an empty
 * method: the first playVillagerSound call and the first playWorkstationSound call.
 */
package com.valdalix.easymcacompat.mixin;

import de.maxhenkel.easyvillagers.blocks.TraderBlockBase;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.TraderBlockBase", remap = false)
public abstract class TraderBlockBaseSoundMixin {
    /**
     * The handler takes only the call's arguments, with no receiver, because playVillagerSound is
     * called statically on VillagerBlockBase.
     */
    @Redirect(
            method = "m_6227_",
            at = @org.spongepowered.asm.mixin.injection.At(value = "INVOKE", target = "Lde/maxhenkel/easyvillagers/blocks/VillagerBlockBase;playVillagerSound(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;)V", ordinal = 0),
            require = 0
    )
    private void easyMcaCompat$skipInsertSound(Level level, BlockPos pos, SoundEvent sound) {
    }

    /**
     * playWorkstationSound is an instance method, so the redirect handler receives the
     * TraderBlockBase it was called on before the original arguments, and ignores all of them.
     * require = 0 keeps loading from failing if the call is absent.
     */
    @Redirect(
            method = "m_6227_",
            at = @org.spongepowered.asm.mixin.injection.At(value = "INVOKE", target = "Lde/maxhenkel/easyvillagers/blocks/TraderBlockBase;playWorkstationSound(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lde/maxhenkel/easyvillagers/blocks/tileentity/TraderTileentityBase;)V", ordinal = 0),
            require = 0
    )
    private void easyMcaCompat$skipInsertWorkstationSound(TraderBlockBase block, Level level, BlockPos pos, TraderTileentityBase tileentity) {
    }
}
