package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.McaSoundCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the generic villager sound of villager blocks when the compat layer
 * plays a sound for the stored MCA villager instead.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.VillagerBlockBase", remap = false)
public abstract class VillagerBlockBaseSoundMixin {
    /**
     * require = 0 lets the mixin load even if playVillagerSound is absent; sound replacement is
     * then simply skipped.
     */
    @Inject(method = "playVillagerSound", at = @At("HEAD"), cancellable = true, require = 0)
    private static void mcaEvCompat$replaceStoredMcaVillagerSound(
            final Level level, final BlockPos pos, final SoundEvent sound, final CallbackInfo ci) {
        // Cancelling only on true keeps the generic sound whenever the compat layer did not play
        // its own.
        if (McaSoundCompat.playStoredBlockSound(level, pos, sound)) {
            ci.cancel();
        }
    }
}
