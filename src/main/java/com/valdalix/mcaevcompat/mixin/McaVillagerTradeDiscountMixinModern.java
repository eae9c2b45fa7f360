package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.McaConverterDiscountCarrier;
import com.valdalix.mcaevcompat.config.CompatConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "forge.net.conczin.mca.entity.VillagerEntityMCA", remap = false)
public abstract class McaVillagerTradeDiscountMixinModern implements McaConverterDiscountCarrier {
    @Unique
    private int mcaEvCompat$converterDiscountLevel;

    @Override
    public int mcaEvCompat$getConverterDiscountLevel() {
        return this.mcaEvCompat$converterDiscountLevel;
    }

    @Override
    public void mcaEvCompat$setConverterDiscountLevel(int level) {
        // Negative levels are clamped to zero, which means no discount.
        this.mcaEvCompat$converterDiscountLevel = Math.max(0, level);
    }

    @Inject(method = "readAdditionalSaveData", remap = true, at = @At("TAIL"), require = 0)
    private void mcaEvCompat$loadConverterDiscount(CompoundTag tag, CallbackInfo ci) {
        // Runs after MCA's own load so the stored level is restored from the same save tag.
        this.mcaEvCompat$setConverterDiscountLevel(CompatLogic.getStoredConverterDiscountLevel(tag));
    }

    @Inject(method = "addAdditionalSaveData", remap = true, at = @At("TAIL"), require = 0)
    private void mcaEvCompat$saveConverterDiscount(CompoundTag tag, CallbackInfo ci) {
        // A zero level writes nothing, so undiscounted villagers keep their save data unchanged.
        if (this.mcaEvCompat$converterDiscountLevel > 0) {
            CompatLogic.writeConverterDiscountMarker(tag, this.mcaEvCompat$converterDiscountLevel);
        }
    }

    /**
     * Applies the stored converter discount to the offers MCA prepared for the trading player.
     */
    @Inject(method = "copiedPrepareOffersFor", at = @At("TAIL"), require = 0)
    private void mcaEvCompat$applyConverterDiscount(Player player, CallbackInfo ci) {
        // With compatibility disabled, offers are left exactly as MCA prepared them.
        if (!CompatConfig.isCompatibilityEnabled()) {
            return;
        }

        // Runs at the tail so the discount applies to the offers MCA has just finished preparing.
        CompatLogic.applyConverterDiscountForTrade((Entity) (Object) this, ((Villager) (Object) this).m_6616_());
    }

}
