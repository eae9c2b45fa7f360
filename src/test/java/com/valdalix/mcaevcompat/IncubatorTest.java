/*
 * Ticks an incubator block entity directly, moving the level's game time on by one before each
 * tickServer call, and checks that a captured MCA baby grows into the same villager as an adult.
 * The baby helper builds a female MCA villager with a negative age and the baby age state,
 * captures it and puts it in input slot 0. Tests cover the grown result, progress across save and
 * reload at a configured speed of 0, a full output and the fast path's check on the process stack.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.resources.SkinVisualIds;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

class IncubatorTest {
    private final TestWorld world = new TestWorld();
    private final IncubatorTileentity incubator = new IncubatorTileentity(new BlockPos(11, 64, 11), Blocks.STONE.defaultBlockState());

    IncubatorTest() {
        world.level.setBlockEntity(incubator);
    }

    @AfterEach
    void restoreConfig() {
        // The server config is static state shared by all tests, so the speed one test sets to 0
        // is put back to 2 after each test.
        EasyVillagersMod.SERVER_CONFIG.incubatorSpeed.set(2);
    }

    private VillagerEntityMCA baby(int age) {
        VillagerEntityMCA baby = world.mcaVillager(Gender.FEMALE, "minecraft:none", 1);
        baby.setAge(age);
        baby.setAgeState(AgeState.BABY);
        baby.validateClothes();
        incubator.getInputInventory().setItem(0, world.capture(baby));
        return baby;
    }

    private void tick(IncubatorTileentity block, int times) {
        for (int i = 0; i < times; i++) {
            world.level.setGameTime(world.level.getGameTime() + 1);
            block.tickServer();
        }
    }

    @Test
    void babyGrowsIntoTheSameAdultInTheOutput() {
        VillagerEntityMCA baby = baby(-40);
        tick(incubator, 1);
        assertTrue(incubator.getInputInventory().isEmpty());
        tick(incubator, 25);
        ItemStack adult = incubator.getOutputInventory().getItem(0);
        CompoundTag data = TestWorld.data(adult);
        assertEquals(baby.getUUID(), NbtCompat.getUuid(data, "UUID"));
        // Growth ends with Age 0 and the ADULT age state, stored by its ordinal.
        assertEquals(0, data.getIntOr("Age", -1));
        assertEquals(AgeState.ADULT.ordinal(), data.getIntOr("AgeState", 0));
        assertTrue(SkinVisualIds.clothing(Gender.FEMALE, AgeState.ADULT).contains(data.getStringOr("Clothes", "")));
        assertFalse(incubator.hasVillager());
    }

    @Test
    void progressSurvivesSaveAndLoadAndAZeroSpeedStillProgresses() {
        EasyVillagersMod.SERVER_CONFIG.incubatorSpeed.set(0);
        baby(-40);
        tick(incubator, 11);
        CompoundTag saved = incubator.saveWithoutMetadata(world.level.registryAccess());
        IncubatorTileentity loaded = new IncubatorTileentity(new BlockPos(12, 64, 12), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(loaded);
        loaded.loadWithComponents(saved, world.level.registryAccess());
        // Eleven ticks from age -40 leave 30 to go, so a configured speed of 0 still advances the
        // age.
        assertEquals(30, IncubatorProgressInfo.remaining(BlockVisualVillagers.getAuthoritativeMcaStack(loaded)));
        // Twenty-nine more ticks leave it short of done; two further ticks finish it into the
        // output.
        tick(loaded, 29);
        assertTrue(loaded.getOutputInventory().isEmpty());
        tick(loaded, 2);
        assertTrue(CompatLogic.shouldHandleStack(loaded.getOutputInventory().getItem(0)));
    }

    @Test
    void fullOutputWaits() {
        baby(-4);
        for (int slot = 0; slot < 4; slot++) {
            incubator.getOutputInventory().setItem(slot, new ItemStack(Items.STONE));
        }
        tick(incubator, 20);
        assertTrue(incubator.hasVillager());
        // Freeing slot 2 lets the waiting villager out on the very next tick, into that slot.
        incubator.getOutputInventory().setItem(2, ItemStack.EMPTY);
        tick(incubator, 1);
        assertTrue(CompatLogic.shouldHandleStack(incubator.getOutputInventory().getItem(2)));
    }

    @Test
    void fastPathRefusesAProcessStackReplacedSinceItWasValidated() {
        baby(-400);
        tick(incubator, 3);
        IncubatorFastTickSource fast = (IncubatorFastTickSource) incubator;
        assertTrue(fast.mcaEvCompat$advanceValidatedIncubator(2) > 0);
        McaVisualVillagerHolder holder = (McaVisualVillagerHolder) incubator;
        // Setting the process stack again, even to the stack it already holds, counts as a
        // replacement, after which the fast path returns -1.
        holder.mcaEvCompat$setProcessVillagerStack(holder.mcaEvCompat$getProcessVillagerStack());
        assertEquals(-1, fast.mcaEvCompat$advanceValidatedIncubator(2));
    }
}
