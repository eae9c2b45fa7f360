/*
 * Drives a converter block entity by calling tickServer directly and checks that a captured MCA
 * villager goes through the cure cycle and comes out as the same villager. The constructor
 * registers the converter in the test level before any test runs. loadCure fills input slot 0 with
 * the villager item, slot 1 with a golden apple and slot 2 with the weakness item, and the tests
 * tick past ConverterTileentity.getFinalizeTime() to reach the output. Further cases cover missing
 * materials, a full output, a reload mid-cycle and the cure discount in a trader.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentity;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ZombieVillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;

class ConverterTest {
    private final TestWorld world = new TestWorld();
    private final ConverterTileentity converter = new ConverterTileentity(new BlockPos(8, 64, 8), Blocks.STONE.defaultBlockState());

    ConverterTest() {
        world.level.setBlockEntity(converter);
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            converter.tickServer();
        }
    }

    /**
     * A copy goes into the input, so the returned stack still holds the captured villager data for
     * comparison.
     */
    private ItemStack loadCure(VillagerEntityMCA villager) {
        ItemStack item = world.capture(villager);
        converter.getInputInventory().setItem(0, item.copy());
        converter.getInputInventory().setItem(1, new ItemStack(Items.GOLDEN_APPLE));
        converter.getInputInventory().setItem(2, TestWorld.weakness());
        return item;
    }

    @Test
    void cureCycleReturnsTheSameVillagerMarkedCured() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.MALE, "minecraft:farmer", 1);
        loadCure(villager);
        // One tick is enough for the converter to take the villager and all three materials out of
        // the input.
        tick(1);
        assertTrue(converter.getInputInventory().isEmpty(), "materials and villager are taken");
        assertTrue(converter.hasVillager());
        // Finalize time plus one tick lets the finished villager reach output slot 0.
        tick(ConverterTileentity.getFinalizeTime() + 1);

        ItemStack cured = converter.getOutputInventory().getItem(0);
        assertEquals(villager.getUUID(), NbtCompat.getUuid(TestWorld.data(cured), "UUID"));
        assertEquals(villager.getVillagerName(), TestWorld.data(cured).getStringOr("villagerName", ""));
        assertEquals(villager.getGenetics().getGene("GeneFace"), TestWorld.data(cured).getFloatOr("GeneFace", -1));
        // A single cure is recorded on the stack as converter discount level 1.
        assertEquals(1, CompatLogic.getConverterDiscountLevel(cured));
        assertFalse(converter.hasVillager());
        assertFalse(world.level.getAllEntities().stream().anyMatch(e -> e instanceof ZombieVillagerEntityMCA));
    }

    @Test
    void missingMaterialsLeaveTheInputAndAFullOutputWaits() {
        ItemStack item = world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
        converter.getInputInventory().setItem(0, item);
        converter.getInputInventory().setItem(1, new ItemStack(Items.GOLDEN_APPLE));
        // Without the slot 2 item nothing starts: five ticks leave the single villager item where
        // it was.
        tick(5);
        assertEquals(1, converter.getInputInventory().getItem(0).getCount());
        assertFalse(converter.hasVillager());

        converter.getInputInventory().setItem(2, TestWorld.weakness());
        // All four output slots are filled so the finished villager has nowhere to go.
        for (int slot = 0; slot < 4; slot++) {
            converter.getOutputInventory().setItem(slot, new ItemStack(Items.STONE));
        }
        tick(ConverterTileentity.getFinalizeTime() + 20);
        assertTrue(converter.hasVillager(), "the villager waits at the finish line");
        // While the output is blocked the timer stops at the finalize time instead of running past
        // it.
        assertEquals(ConverterTileentity.getFinalizeTime(), converter.getTimer());
    }

    @Test
    void reservationSurvivesSaveAndLoadMidCycle() {
        loadCure(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
        tick(50);
        CompoundTag saved = converter.saveWithoutMetadata(world.level.registryAccess());
        // Fifty ticks in, the saved tag carries the flag for materials already taken.
        assertTrue(saved.getBooleanOr("McaEvCompatMaterialsReserved", false));
        ConverterTileentity loaded = new ConverterTileentity(new BlockPos(9, 64, 9), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(loaded);
        loaded.loadWithComponents(saved, world.level.registryAccess());
        for (int i = 0; i < ConverterTileentity.getFinalizeTime(); i++) {
            loaded.tickServer();
        }
        // The reloaded converter, at another position and with an empty input, finishes the cycle
        // from the saved state and outputs an MCA stack.
        assertTrue(CompatLogic.shouldHandleStack(loaded.getOutputInventory().getItem(0)), "no fresh materials are needed");
    }

    @Test
    void curedItemTradesCheaperInATrader() {
        loadCure(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
        tick(ConverterTileentity.getFinalizeTime() + 2);
        TraderTileentity trader = new TraderTileentity(new BlockPos(10, 64, 10), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(trader);
        trader.setVillager(converter.getOutputInventory().getItem(0).copy());
        Villager own = trader.getVillagerEntity();
        own.getOffers().add(new MerchantOffer(new ItemStack(Items.STONE, 20), new ItemStack(Items.BREAD), 12, 0.05F));
        // One cure gives 125 reputation: ceil(125 * 0.05) = 7 off.
        assertEquals(13, own.getOffers().get(0).getCostA().getCount());
    }
}
