/*
 * Checks that Easy Villagers blocks keep the full MCA villager stored in them. A trader returns
 * the MCA item with Easy Villagers' own edits merged in, both directly and after a save and load.
 * A converter's authoritative stack accepts a snapshot whose age changed but refuses one with
 * different genes. With the compatibility gate off, the item handed back is Easy Villagers' own
 * and carries no MCA name.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valdalix.mcaevcompat.config.CommonConfig;

import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentity;
import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class BlockVillagerTest {
    private final TestWorld world = new TestWorld();

    @AfterEach
    void restoreConfig() {
        // Put back after each test because the gate test turns it off.
        CommonConfig.ENABLE_COMPATIBILITY.set(true);
    }

    /**
     * Raises the villager to level 3 with 40 xp through Easy Villagers' own entity, then saves it,
     * so the returned item can be checked for those edits.
     */
    private TraderTileentity trader(VillagerEntityMCA villager) {
        TraderTileentity trader = new TraderTileentity(new BlockPos(1, 64, 1), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(trader);
        trader.setVillager(world.capture(villager));
        EasyVillagerEntity own = trader.getVillagerEntity();
        own.setVillagerData(own.getVillagerData().withLevel(3));
        own.setVillagerXp(40);
        trader.saveVillagerEntity();
        return trader;
    }

    /**
     * The UUID, name and skin gene must come from the original MCA villager, while level 3 and xp
     * 40 come from the trader helper's edits.
     */
    private static void assertSameMcaVillager(VillagerEntityMCA villager, ItemStack out) {
        CompoundTag data = TestWorld.data(out);
        assertEquals(villager.getUUID(), NbtCompat.getUuid(data, "UUID"));
        assertEquals(villager.getVillagerName(), data.getStringOr("villagerName", ""));
        assertEquals(villager.getGenetics().getGene("GeneSkin"), data.getFloatOr("GeneSkin", -1));
        assertEquals(3, data.getCompoundOrEmpty("VillagerData").getIntOr("level", 0));
        assertEquals(40, data.getIntOr("Xp", 0));
        assertTrue(CompatLogic.shouldHandleStack(out));
    }

    @Test
    void traderHandsBackTheFullMcaItemWithEasyVillagersChanges() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1);
        assertSameMcaVillager(villager, trader(villager).removeVillager());
    }

    @Test
    void traderSavedAndLoadedStillHoldsTheMcaVillager() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.MALE, "minecraft:farmer", 1);
        // The saved tag is loaded into a second trader at another position to show the MCA data
        // travels with the tag.
        CompoundTag saved = trader(villager).saveWithoutMetadata(world.level.registryAccess());
        TraderTileentity loaded = new TraderTileentity(new BlockPos(2, 64, 2), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(loaded);
        loaded.loadWithComponents(saved, world.level.registryAccess());
        assertSameMcaVillager(villager, loaded.removeVillager());
    }

    @Test
    void processSnapshotRefusesOtherGenesButLetsAnAgeChangeThrough() {
        ItemStack item = world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
        ConverterTileentity converter = new ConverterTileentity(new BlockPos(3, 64, 3), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(converter);
        converter.setVillager(item.copy());

        ItemStack otherGenes = item.copy();
        CompoundTag changed = TestWorld.data(otherGenes).copy();
        // Halving and adding 0.01 always changes the gene: 0.6 becomes 0.31, and even 0 becomes
        // 0.01.
        changed.putFloat("GeneSize", changed.getFloatOr("GeneSize", 0) / 2 + 0.01F);
        otherGenes.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(changed));
        assertFalse(BlockVisualVillagers.trySetAuthoritativeMcaStack(converter, otherGenes));

        ItemStack older = item.copy();
        CompoundTag aged = TestWorld.data(older).copy();
        // Only Age differs from the stored stack, so the update is accepted and -1000 is read
        // back.
        aged.putInt("Age", -1000);
        older.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(aged));
        assertTrue(BlockVisualVillagers.trySetAuthoritativeMcaStack(converter, older));
        assertEquals(-1000, TestWorld.data(BlockVisualVillagers.getAuthoritativeMcaStack(converter)).getIntOr("Age", 0));
    }

    @Test
    void gateOffLeavesEasyVillagersOwnItem() {
        CommonConfig.ENABLE_COMPATIBILITY.set(false);
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1);
        ItemStack out = trader(villager).removeVillager();
        // With the gate off, the item lacks the MCA villagerName key.
        assertFalse(TestWorld.data(out).contains("villagerName"), "Easy Villagers' own copy knows nothing of MCA");
    }
}
