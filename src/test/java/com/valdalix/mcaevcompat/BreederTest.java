/*
 * Checks how the breeder handles MCA parents. Two MCA parents and six bread give an MCA baby whose
 * genes lie between theirs, and the parents stay in place. Stored parents survive a save and load.
 * When a pair cannot breed, the status reason names the first problem, and a failure while food is
 * eaten rolls back both food and child.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;

import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;
import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

class BreederTest {
    private final TestWorld world = new TestWorld();
    /**
     * At x = 5, the celebrate sound is expected at 5 + 0.5 = 5.5.
     */
    private final BreederTileentity breeder = new BreederTileentity(new BlockPos(5, 64, 5), Blocks.STONE.defaultBlockState());

    BreederTest() {
        world.level.setBlockEntity(breeder);
    }

    private ItemStack parent(Gender gender) {
        return world.capture(world.mcaVillager(gender, "minecraft:farmer", 1));
    }

    private OperationStatus.Reason reason() {
        // The cast throws ClassCastException unless the breeder implements OperationStatusSource
        // at runtime.
        return ((OperationStatusSource) breeder).mcaEvCompat$operationStatus().reason();
    }

    @Test
    void twoMcaParentsAndSixBreadBreedAnMcaBaby() {
        ItemStack mother = parent(Gender.FEMALE);
        ItemStack father = parent(Gender.MALE);
        breeder.setVillager1(mother.copy());
        breeder.setVillager2(father.copy());
        // Six bread is enough to breed; the status test shows that five gives MISSING_MATERIALS.
        breeder.getFoodInventory().setItem(0, new ItemStack(Items.BREAD, 6));
        breeder.tryBreed();

        ItemStack child = breeder.getOutputInventory().getItem(0);
        assertTrue(CompatLogic.shouldHandleStack(child));
        CompoundTag childData = TestWorld.data(child);
        assertEquals(AgeState.BABY.ordinal(), childData.getIntOr("AgeState", 0));
        float gene = childData.getFloatOr("GeneSize", -1);
        float a = TestWorld.data(mother).getFloatOr("GeneSize", -1);
        float b = TestWorld.data(father).getFloatOr("GeneSize", -1);
        // Checking a range rather than one parent's value accepts any mix of the two GeneSize
        // values.
        assertTrue(gene >= Math.min(a, b) && gene <= Math.max(a, b), "genes come from both parents");
        // All six bread is eaten, and the mother's identity stays in slot 1.
        assertTrue(breeder.getFoodInventory().getItem(0).isEmpty());
        assertTrue(CompatLogic.hasSameStoredMcaIdentity(mother, breeder.getVillager1()));
        assertEquals(1, breeder.getParticleCount());
        // The celebrate sound at the breeder, in the voice the sound rules pick: the parent stored last.
        Level.PlayedSound celebrate = world.level.getPlayedSounds().get(world.level.getPlayedSounds().size() - 1);
        // The father was stored in slot 2 after the mother, which is why the voice is male.
        assertEquals("mca:villager.male.yes", celebrate.sound().location().toString());
        assertEquals(5.5, celebrate.x());
    }

    @Test
    void parentsSurviveSaveAndLoadAndAnEmptySecondSlotLeavesTheFirstParent() {
        ItemStack mother = parent(Gender.FEMALE);
        breeder.setVillager1(mother.copy());
        CompoundTag saved = breeder.saveWithoutMetadata(world.level.registryAccess());
        // With Villager1 removed from the tag, slot 1 must be rebuilt on load from the remaining
        // saved data.
        saved.remove("Villager1");
        BreederTileentity loaded = new BreederTileentity(new BlockPos(6, 64, 6), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(loaded);
        loaded.loadWithComponents(saved, world.level.registryAccess());
        ItemStack back = loaded.removeVillager1();
        assertTrue(CompatLogic.hasSameStoredMcaIdentity(mother, back), "the empty slot is rebuilt from its saved visual");
        assertEquals(TestWorld.data(mother).getStringOr("villagerName", ""), TestWorld.data(back).getStringOr("villagerName", ""));

        BreederTileentity reloaded = new BreederTileentity(new BlockPos(7, 64, 7), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(reloaded);
        // The first slot is filled again so this save holds one parent and an empty second slot.
        breeder.setVillager1(mother.copy());
        reloaded.loadWithComponents(breeder.saveWithoutMetadata(world.level.registryAccess()), world.level.registryAccess());
        assertTrue(reloaded.hasVillager1(), "loading an empty second parent clears the second slot, not the first");
    }

    @Test
    void notReadyPairsCancelInStatusOrder() {
        // Each later step clears the reason reported before it, so the next check in order becomes
        // visible: mixed parents, then infertility, then food, then output space.
        breeder.setVillager1(parent(Gender.FEMALE));
        breeder.setVillager2(world.vanillaItem());
        breeder.getFoodInventory().setItem(0, new ItemStack(Items.BREAD, 6));
        assertEquals(OperationStatus.Reason.MIXED_PARENTS, reason());
        breeder.tryBreed();
        assertTrue(breeder.getOutputInventory().isEmpty());

        // An infertile flag is set under Traits in the stored data of an otherwise normal MCA
        // father.
        ItemStack infertile = parent(Gender.MALE);
        CompoundTag traits = new CompoundTag();
        traits.putBoolean("infertile", true);
        CompoundTag withTrait = TestWorld.data(infertile).copy();
        withTrait.put("Traits", traits);
        infertile.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(withTrait));
        breeder.setVillager2(infertile);
        assertEquals(OperationStatus.Reason.INFERTILE, reason());

        breeder.setVillager2(parent(Gender.MALE));
        breeder.getFoodInventory().setItem(0, new ItemStack(Items.BREAD, 5));
        assertEquals(OperationStatus.Reason.MISSING_MATERIALS, reason());

        breeder.getFoodInventory().setItem(0, new ItemStack(Items.BREAD, 6));
        // Every output slot is filled with stone, so the child has nowhere to go.
        for (int slot = 0; slot < breeder.getOutputInventory().getContainerSize(); slot++) {
            breeder.getOutputInventory().setItem(slot, new ItemStack(Items.STONE));
        }
        assertEquals(OperationStatus.Reason.OUTPUT_FULL, reason());
        breeder.tryBreed();
        // The cancelled attempt leaves all six bread.
        assertEquals(6, breeder.getFoodInventory().getItem(0).getCount());
    }

    @Test
    void failureWhileEatingRollsBackFoodAndChild() {
        // Throws once, on the first setChanged that sees fewer than six bread, that is, while the
        // food is being eaten. The flag lets later calls pass.
        SimpleContainer food = new SimpleContainer(4) {
            private boolean failed;

            @Override
            public void setChanged() {
                if (!failed && getItem(0).getCount() < 6) {
                    failed = true;
                    throw new IllegalStateException("storage went away");
                }
            }
        };
        food.getItems().set(0, new ItemStack(Items.BREAD, 6));
        SimpleContainer output = new SimpleContainer(4);
        // Called directly with separate containers, so the breeder's own slots are not involved.
        EasyVillagersBlockCompat.BreederResult result = EasyVillagersBlockCompat.tryBreedMcaChild(
                breeder, parent(Gender.FEMALE), parent(Gender.MALE), food, output);
        assertEquals(EasyVillagersBlockCompat.BreederResult.CANCEL, result);
        // CANCEL comes with the bread back at 6 and no child in the output.
        assertEquals(6, food.getItem(0).getCount());
        assertTrue(output.isEmpty());
    }
}
