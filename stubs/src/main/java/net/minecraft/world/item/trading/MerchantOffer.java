// Stand-in for Minecraft's MerchantOffer: only what mca_ev_compat calls.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A trade: what the villager asks and gives, and the price adjustments on top of the asked count. */
public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack result;
    private int specialPriceDiff;
    private final float priceMultiplier;
    private int uses;
    private final int maxUses;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemStack getBaseCostA() {
        return baseCostA;
    }

    /** The asked stack with the special price applied, at least one and at most a full stack. */
    public ItemStack getCostA() {
        // Unlike Minecraft, demand and the price multiplier never raise this count here; only the
        // special price moves it.
        int count = Math.max(1, Math.min(baseCostA.getCount() + specialPriceDiff, baseCostA.getMaxStackSize()));
        return baseCostA.copyWithCount(count);
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("buy", ItemStack.CODEC.write(baseCostA));
        tag.put("sell", ItemStack.CODEC.write(result));
        tag.putInt("uses", uses);
        tag.putInt("maxUses", maxUses);
        tag.putFloat("priceMultiplier", priceMultiplier);
        tag.putInt("specialPrice", specialPriceDiff);
        return tag;
    }

    public static MerchantOffer load(CompoundTag tag) {
        MerchantOffer offer = new MerchantOffer(ItemStack.CODEC.readTag(tag.get("buy")), ItemStack.CODEC.readTag(tag.get("sell")),
                tag.getIntOr("maxUses", 12), tag.getFloatOr("priceMultiplier", 0.05F));
        offer.uses = tag.getIntOr("uses", 0);
        offer.specialPriceDiff = tag.getIntOr("specialPrice", 0);
        return offer;
    }
}
