/*
 * Intercepts Easy Villagers' static pickUp handler. For villagers that CompatLogic says it should
 * handle, the original pick-up is cancelled and captureMcaVillager runs instead. All other
 * villagers go through unchanged.
 */
package com.valdalix.easymcacompat.mixin;

import com.valdalix.easymcacompat.CompatLogic;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "de.maxhenkel.easyvillagers.events.VillagerEvents", remap = false)
public abstract class VillagerEventsMixin {
    @Inject(method = "pickUp", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyMcaCompat$pickUp(Villager villager, Player player, CallbackInfo ci) {
        if (!CompatLogic.shouldHandleMcaVillager(villager)) {
            return;
        }

        // Cancelling only stops the original body once this handler returns, so the capture below
        // still runs here.
        ci.cancel();
        CompatLogic.captureMcaVillager(villager, player);
    }
}
