/*
 * Adds a converter discount level to MCA villagers and exposes it through
 * McaConverterDiscountCarrier. The level is stored under ForgeData in the entity save data. When
 * compatibility is enabled, it is applied to the offers MCA prepares for a trading player.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.McaConverterDiscountCarrier;
import com.valdalix.mcaevcompat.config.CompatConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.conczin.mca.entity.VillagerEntityMCA", remap = false)
public abstract class McaVillagerTradeDiscountMixinModern implements McaConverterDiscountCarrier {
    @Unique
    private int mcaEvCompat$converterDiscountLevel;

    @Override
    public int mcaEvCompat$getConverterDiscountLevel() {
        return this.mcaEvCompat$converterDiscountLevel;
    }

    @Override
    public void mcaEvCompat$setConverterDiscountLevel(int level) {
        this.mcaEvCompat$converterDiscountLevel = Math.max(0, level);
    }

    /**
     * Missing ForgeData yields level 0, which clears any earlier value.
     */
    @Inject(method = "readAdditionalSaveData", remap = true, at = @At("TAIL"), require = 0)
    private void mcaEvCompat$loadConverterDiscount(ValueInput input, CallbackInfo ci) {
        // Runs after MCA's own load so the stored level is restored from the same save data.
        this.mcaEvCompat$setConverterDiscountLevel(input.read("ForgeData", CompoundTag.CODEC)
                .map(CompatLogic::getStoredConverterDiscountLevel).orElse(0));
    }

    @Inject(method = "addAdditionalSaveData", remap = true, at = @At("TAIL"), require = 0)
    private void mcaEvCompat$saveConverterDiscount(ValueOutput output, CallbackInfo ci) {
        // Nothing is written at level 0, so villagers without a discount leave no marker.
        if (this.mcaEvCompat$converterDiscountLevel > 0) {
            CompoundTag tag = new CompoundTag();
            CompatLogic.writeConverterDiscountMarker(tag, this.mcaEvCompat$converterDiscountLevel);
            // The marker goes into a scratch tag first, and only its ForgeData compound is stored;
            // getCompoundOrEmpty stores an empty compound if the writer put nothing there.
            output.store("ForgeData", CompoundTag.CODEC, tag.getCompoundOrEmpty("ForgeData"));
        }
    }

    /**
     * Applies the stored converter discount to the offers MCA prepared for the trading player.
     */
    @Inject(method = "copiedPrepareOffersFor", at = @At("TAIL"), require = 0)
    private void mcaEvCompat$applyConverterDiscount(Player player, CallbackInfo ci) {
        if (!CompatConfig.isCompatibilityEnabled()) {
            return;
        }

        // Runs at TAIL, so the discount acts on the offers MCA has just prepared.
        CompatLogic.applyConverterDiscountForTrade((Entity) (Object) this, ((Villager) (Object) this).getOffers());
    }

}
