/*
 * Runs at the return of every AbstractVillager.getOffers() call and passes the villager and the
 * offer list about to be returned to CompatLogic.applyConverterDiscountForTrade before callers
 * receive that list.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.CompatLogic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractVillager.class)
public abstract class AbstractVillagerOffersMixin {
    /**
     * With require = 1, mixin application fails if the getOffers descriptor matches nothing, so a
     * mismatch is never skipped silently.
     */
    @Inject(method = "getOffers()Lnet/minecraft/world/item/trading/MerchantOffers;", at = @At("RETURN"), require = 1)
    private void mcaEvCompat$applyPersistentConverterDiscount(CallbackInfoReturnable<MerchantOffers> cir) {
        CompatLogic.applyConverterDiscountForTrade(
                (Entity) (Object) this,
                cir.getReturnValue()
        );
    }
}
