/*
 * Stores how many times a player cured a villager as NBT markers and turns that count into trade
 * discounts. writeMarker writes the level both at the top of the villager tag and inside a
 * ForgeData compound. readStoredLevel reads the top level first and falls back to ForgeData.
 * applyToOffers lowers each offer's special price difference by the vanilla cure reputation bonus,
 * scaled by the level and by the offer's price multiplier. Levels are clamped to 0..5 whenever
 * they are read or written.
 */
package com.valdalix.mcaevcompat;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

final class ConverterDiscounts {
    static final int FORMAT_VERSION = 1;

    private static final int VANILLA_CURE_REPUTATION_BONUS = 125;
    private static final int MAX_CURE_COUNT = 5;

    private ConverterDiscounts() {
    }

    /**
     * Pins a level into 0..5, so 7 becomes 5 and -2 becomes 0.
     */
    static int clamp(int level) {
        return Math.max(0, Math.min(MAX_CURE_COUNT, level));
    }

    /**
     * The ForgeData lookup runs only when the top level yields 0 (absent or clamped). A positive
     * top-level value wins even if ForgeData holds a different one.
     */
    static int readStoredLevel(CompoundTag villagerData) {
        int level = readLevel(villagerData);
        if (level > 0) {
            return level;
        }

        return NbtCompat.contains(villagerData, "ForgeData", Tag.TAG_COMPOUND)
                ? readLevel(villagerData.getCompoundOrEmpty("ForgeData"))
                : 0;
    }

    /**
     * A non-positive level writes nothing, so any existing marker is left as it was.
     */
    static void writeMarker(CompoundTag villagerData, int level, UUID playerUuid) {
        if (level <= 0) {
            return;
        }

        int safeLevel = clamp(level);
        writeFields(villagerData, safeLevel, playerUuid);

        // An existing ForgeData compound is reused so unrelated entries inside it are kept; the
        // put below stores it back in case a new one was created.
        CompoundTag forgeData = NbtCompat.contains(villagerData, "ForgeData", Tag.TAG_COMPOUND)
                ? villagerData.getCompoundOrEmpty("ForgeData")
                : new CompoundTag();
        writeFields(forgeData, safeLevel, playerUuid);
        villagerData.put("ForgeData", forgeData);
    }

    static void applyToOffers(MerchantOffers offers, int level) {
        if (offers == null || offers.isEmpty() || level <= 0) {
            return;
        }

        for (MerchantOffer offer : offers) {
            int discount = offerDiscount(offer, level);
            if (discount <= 0) {
                continue;
            }

            int base = offer.getBaseCostA().getCount();
            int oldSpecial = offer.getSpecialPriceDiff();
            // Math.min keeps the lower of the two special prices. An existing larger discount is
            // therefore never weakened, and applying the same level twice does not stack: -5 stays
            // -5.
            int newSpecial = Math.min(oldSpecial, -discount);
            offer.setSpecialPriceDiff(newSpecial);

            CompatLog.debug("Applied MCA converter discount: base={}, oldSpecial={}, newSpecial={}, finalCost={}",
                    base, oldSpecial, newSpecial, offer.getCostA().getCount());
        }
    }

    static void writeFields(CompoundTag tag, int level, UUID playerUuid) {
        tag.putBoolean("McaEvConverterCured", true);
        tag.putInt("McaEvConverterCureCount", level);
        tag.putInt("McaEvConverterDiscountLevel", level);
        tag.putInt("McaEvConverterDiscountVersion", FORMAT_VERSION);
        if (playerUuid != null) {
            NbtCompat.putUuid(tag, "McaEvConverterCurePlayerUUID", playerUuid);
        }
    }

    /**
     * Keys are checked in this order: cure count, then discount level, then the plain cured flag,
     * which counts as level 1.
     */
    private static int readLevel(CompoundTag tag) {
        if (tag.contains("McaEvConverterCureCount")) {
            return clamp(tag.getIntOr("McaEvConverterCureCount", 0));
        }
        if (tag.contains("McaEvConverterDiscountLevel")) {
            return clamp(tag.getIntOr("McaEvConverterDiscountLevel", 0));
        }
        return tag.getBooleanOr("McaEvConverterCured", false) ? 1 : 0;
    }

    private static int offerDiscount(MerchantOffer offer, int level) {
        if (offer == null || level <= 0) {
            return 0;
        }
        // For example, level 2 with a price multiplier of 0.05 gives 250 * 0.05 = 12.5, which
        // rounds up to 13. A multiplier of 0 still yields the floor of 1.
        int reputationBonus = VANILLA_CURE_REPUTATION_BONUS * clamp(level);
        return Math.max(1, Mth.ceil(reputationBonus * offer.getPriceMultiplier()));
    }
}
