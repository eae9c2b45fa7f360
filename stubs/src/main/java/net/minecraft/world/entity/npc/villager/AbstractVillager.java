// Stand-in for Minecraft's AbstractVillager: only what mca_ev_compat calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractVillager extends AgeableMob {
    protected MerchantOffers offers;
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<?> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        // A missing list becomes an empty one here; the game's getOffers also fills a new list
        // through updateTrades and throws on the client.
        if (offers == null) {
            offers = new MerchantOffers();
        }
        return offers;
    }

    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public void setTradingPlayer(Player player) {
        this.tradingPlayer = player;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (offers != null) {
            output.store("Offers", ListTag.CODEC, offers.save());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Offers", ListTag.CODEC)
                .ifPresent(list -> offers = MerchantOffers.load(list));
    }
}
