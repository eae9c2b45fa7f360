/*
 * Intercepts Easy Villagers' villager pickup at its start. When CompatLogic accepts the villager
 * as an MCA villager to handle, the original pickup is cancelled and CompatLogic captures it
 * instead; any other villager falls through to the unchanged pickup.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.CompatLogic;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reroute MCA villager pickup through the shared compat capture path.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.events.VillagerEvents", remap = false)
public abstract class VillagerEventsMixin {
    /**
     * With require = 1, the mixin fails to apply if this exact pickUp signature is not found.
     */
    @Inject(method = "pickUp(Lnet/minecraft/world/entity/npc/villager/Villager;Lnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"), cancellable = true, require = 1)
    private static void mcaEvCompat$pickUp(final Villager villager, final Player player, final CallbackInfo ci) {
        if (!CompatLogic.shouldHandleMcaVillager(villager)) {
            return;
        }
        // Cancelling at HEAD skips the whole original body, so only the compat capture acts.
        ci.cancel();
        CompatLogic.captureMcaVillager(villager, player);
    }
}
