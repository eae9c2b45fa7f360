/*
 * Checks what the mod does to MCA villagers in the world. A villager placed back from an item
 * keeps its profession and level through an entity tag until it gains XP, and sneaking keeps a
 * click away from MCA's own interaction. A converter discount level lowers trade prices, is capped
 * at five cures, and survives placing, saving, loading and capture. placeBack is the shared round
 * trip from entity to item and back.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;

class WorldVillagerTest {
    private final TestWorld world = new TestWorld();

    /**
     * Captures the villager, then uses the item from a fresh player's main hand on the top face of
     * a stone block at 0,64,0. It looks the placed villager up by the original UUID, so it returns
     * null if placing gave the villager a new UUID.
     */
    private VillagerEntityMCA placeBack(VillagerEntityMCA villager) {
        ItemStack item = world.capture(villager);
        BlockPos ground = new BlockPos(0, 64, 0);
        world.level.setBlock(ground, Blocks.STONE.defaultBlockState());
        ServerPlayer player = world.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        item.getItem().useOn(new UseOnContext(world.level, player, InteractionHand.MAIN_HAND, ground, Direction.UP));
        return (VillagerEntityMCA) world.level.getEntity(villager.getUUID());
    }

    @Test
    void placedVillagerKeepsItsProfessionUntilItGainsXp() {
        VillagerEntityMCA placed = placeBack(world.mcaVillager(Gender.MALE, "minecraft:librarian", 3));
        // The tag holds a fixed prefix, the profession id and the level, here minecraft:librarian
        // and 3.
        assertTrue(placed.entityTags().contains("mca_ev_compat:stable_profession:minecraft:librarian:3"));
        // Switching to mason at level 1 by hand is undone on the next tick while the tag is
        // present.
        placed.setVillagerData(placed.getVillagerData().withProfession(
                BuiltInRegistries.VILLAGER_PROFESSION.get(Identifier.parse("minecraft:mason")).orElseThrow()).withLevel(1));
        placed.tick();
        assertEquals("librarian", placed.getVillagerData().profession().value().name());
        assertEquals(3, placed.getVillagerData().level());

        // Any XP, here 5, makes the next tick drop the tag.
        placed.setVillagerXp(5);
        placed.tick();
        assertFalse(placed.entityTags().stream().anyMatch(tag -> tag.startsWith("mca_ev_compat:stable_profession:")));

        VillagerEntityMCA malformed = world.mcaVillager(Gender.MALE, "minecraft:mason", 1);
        // The level part "high" is not a number, so a tick removes the tag and leaves the mason
        // profession as it is.
        malformed.addTag("mca_ev_compat:stable_profession:minecraft:librarian:high");
        malformed.tick();
        // An empty tag set means the malformed tag was removed and nothing took its place.
        assertTrue(malformed.entityTags().isEmpty());
        assertEquals("mason", malformed.getVillagerData().profession().value().name());
    }

    @Test
    void sneakingPickupSkipsMcaWhileAPlainClickReachesIt() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1);
        ServerPlayer player = world.player();
        // With Shift held, MCA's interaction does not run. Without it, MCA handles the click and
        // no vanilla trading partner is set.
        player.setShiftKeyDown(true);
        villager.mobInteract(player, InteractionHand.MAIN_HAND);
        assertEquals("", villager.getLastInteraction(), "MCA's own interaction is skipped");

        player.setShiftKeyDown(false);
        villager.mobInteract(player, InteractionHand.MAIN_HAND);
        assertEquals("mca", villager.getLastInteraction());
        assertNull(villager.getTradingPlayer(), "the vanilla trading screen stays closed for MCA villagers");
    }

    @Test
    void curedVillagerTradesCheaperAndKeepsItsLevelThroughPlacingSavingAndCapture() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1);
        ((McaConverterDiscountCarrier) villager).mcaEvCompat$setConverterDiscountLevel(2);
        VillagerEntityMCA placed = placeBack(villager);
        assertEquals(2, ((McaConverterDiscountCarrier) placed).mcaEvCompat$getConverterDiscountLevel());

        // The offer costs 20 stone at full price with a 0.05 price multiplier. Reading the offers
        // again returns it with the discount applied: 20 - 13 = 7.
        placed.getOffers().add(new MerchantOffer(new ItemStack(Items.STONE, 20), new ItemStack(Items.BREAD), 12, 0.05F));
        // 2 cures give 250 reputation: ceil(250 * 0.05) = 13 off.
        assertEquals(7, placed.getOffers().get(0).getCostA().getCount());
        // The same offer object is held across the interaction, so a reset of its special price
        // during MCA's offer preparation would show in the next check.
        MerchantOffer offer = placed.getOffers().get(0);
        placed.mobInteract(world.player(), InteractionHand.MAIN_HAND);
        assertEquals(7, offer.getCostA().getCount(), "MCA's offer preparation keeps the discount");

        // A fresh entity is created as if loaded, then filled from the placed villager's saved
        // data.
        VillagerEntityMCA loaded = (VillagerEntityMCA) placed.getType().create(world.level, EntitySpawnReason.LOAD);
        ValueIoCompat.loadEntity(loaded, ValueIoCompat.saveEntity(placed, world.level.registryAccess()), world.level.registryAccess());
        assertEquals(2, ((McaConverterDiscountCarrier) loaded).mcaEvCompat$getConverterDiscountLevel());
        // Capturing the villager again carries level 2 into the item.
        assertEquals(2, CompatLogic.getConverterDiscountLevel(world.capture(placed)));
    }

    @Test
    void discountIsCappedAtFiveCuresAndLeavesDeeperSpecialPrices() {
        // Level 9 is cut to 5 cures, or 625 reputation, against 250 for two cures in the test
        // above: 125 reputation per cure.
        VillagerEntityMCA villager = world.mcaVillager(Gender.MALE, "minecraft:farmer", 1);
        ((McaConverterDiscountCarrier) villager).mcaEvCompat$setConverterDiscountLevel(9);
        MerchantOffer capped = new MerchantOffer(new ItemStack(Items.STONE, 64), new ItemStack(Items.BREAD), 12, 0.05F);
        MerchantOffer deeper = new MerchantOffer(new ItemStack(Items.STONE, 64), new ItemStack(Items.BREAD), 12, 0.05F);
        // -40 is already below the -32 the discount would give.
        deeper.setSpecialPriceDiff(-40);
        villager.getOffers().add(capped);
        villager.getOffers().add(deeper);
        // This bare call is what applies the discount to both offers.
        villager.getOffers();
        // At most 5 cures: ceil(625 * 0.05) = 32 off.
        assertEquals(-32, capped.getSpecialPriceDiff());
        // The deeper special price is kept rather than raised to -32.
        assertEquals(-40, deeper.getSpecialPriceDiff());
    }
}
