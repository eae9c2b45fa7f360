/*
 * Hooks MCA villager interaction. Both interaction entry points return early at their head while
 * McaSoundCompat reports that a pickup of this villager by the player is under way. The trade call
 * inside mobInteract is rerouted so the trade screen opens only when the config does not forbid
 * it.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.McaSoundCompat;
import com.valdalix.mcaevcompat.McaTradeCompat;
import com.valdalix.mcaevcompat.config.CompatConfig;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.conczin.mca.entity.VillagerEntityMCA", remap = false)
public abstract class McaVillagerInteractionMixinModern {
    /**
     * require = 1 makes mixin application fail outright if mobInteract cannot be targeted.
     */
    @Inject(
            method = "mobInteract",
            remap = false,
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void mcaEvCompat$skipMcaInteractionDuringEasyVillagersPickup(Player player, InteractionHand hand,
                                                                        CallbackInfoReturnable<InteractionResult> cir) {
        if (McaSoundCompat.shouldSkipMcaInteractionDuringPickup((Entity) (Object) this, player)) {
            // Returning SUCCESS marks the click as handled, so MCA's own mobInteract body never
            // runs.
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }

    @Inject(
            method = "interactAt",
            remap = false,
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void mcaEvCompat$skipMcaPreciseInteractionDuringEasyVillagersPickup(Player player, Vec3 pos,
                                                                               InteractionHand hand,
                                                                               CallbackInfoReturnable<InteractionResult> cir) {
        if (McaSoundCompat.shouldSkipMcaInteractionDuringPickup((Entity) (Object) this, player)) {
            // Returns PASS here rather than SUCCESS, so this precise interaction is reported as
            // not handled.
            cir.setReturnValue(InteractionResult.PASS);
        }
    }

    @Redirect(
            method = "mobInteract",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/conczin/mca/entity/VillagerEntityMCA;startTrading(Lnet/minecraft/world/entity/player/Player;)V",
                    remap = true
            ),
            require = 0
    )
    private void mcaEvCompat$skipVanillaTradeScreenFromWorldInteraction(@Coerce Object villager, Player player) {
        if (!CompatConfig.shouldPreventVanillaTradingScreenForMcaVillagers()) {
            // When trading is allowed, the original call is replayed through reflection; otherwise
            // it is dropped and no screen opens.
            McaTradeCompat.invokeStartTrading(villager, player);
        }
    }

}
