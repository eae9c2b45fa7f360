// Stand-in for Minecraft's MerchantOffers: only what mca_ev_compat calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public ListTag save() {
        ListTag list = new ListTag();
        forEach(offer -> list.add(offer.save()));
        return list;
    }

    public static MerchantOffers load(ListTag list) {
        MerchantOffers offers = new MerchantOffers();
        for (Tag tag : list) {
            offers.add(MerchantOffer.load((net.minecraft.nbt.CompoundTag) tag));
        }
        return offers;
    }
}
