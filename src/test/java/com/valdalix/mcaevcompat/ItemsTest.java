/*
 * Checks the villager item made by capturing an MCA villager: placing it, dispensing it, its
 * carried sound, migration of an older data layout and the cases where pickup or placement must
 * refuse. The place helper puts stone at GROUND, hands the stack to a fresh player and uses
 * ModItems.VILLAGER on the block's top face, so a placed villager ends up one block above GROUND.
 * Results are read back by looking up the villager's UUID in the test level and by the sound ids
 * the level records.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.events.VillagerEvents;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;

class ItemsTest {
    private static final BlockPos GROUND = new BlockPos(4, 64, 4);

    private final TestWorld world = new TestWorld();

    private InteractionResult place(ItemStack stack) {
        world.level.setBlock(GROUND, Blocks.STONE.defaultBlockState());
        ServerPlayer player = world.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return ModItems.VILLAGER.useOn(new UseOnContext(world.level, player, InteractionHand.MAIN_HAND, GROUND, Direction.UP));
    }

    @Test
    void captureThenPlaceBringsBackTheSameVillager() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 2);
        ItemStack item = world.capture(villager);
        assertSame(ModItems.VILLAGER, item.getItem());
        assertEquals(villager.getCustomName().getString(), item.getHoverName().getString());
        // Capture removes the villager from the level and plays the female MCA yes sound.
        assertNull(world.level.getEntity(villager.getUUID()));
        assertTrue(world.level.getPlayedSounds().stream().anyMatch(s -> s.sound().location().toString().equals("mca:villager.female.yes")));

        // Placing returns CONSUME, restores name, gender, genes, age state and villager data under
        // the same UUID, and uses up the item.
        assertEquals(InteractionResult.CONSUME, place(item));
        VillagerEntityMCA placed = (VillagerEntityMCA) world.level.getEntity(villager.getUUID());
        assertEquals(villager.getCustomName().getString(), placed.getCustomName().getString());
        assertEquals(Gender.FEMALE, placed.getGenetics().getGender());
        assertEquals(villager.getGenetics().getGene("GeneSize"), placed.getGenetics().getGene("GeneSize"));
        assertEquals(villager.getAgeState(), placed.getAgeState());
        assertEquals(villager.getVillagerData(), placed.getVillagerData());
        assertEquals(GROUND.above(), placed.blockPosition());
        assertTrue(item.isEmpty());
    }

    @Test
    void dispenserSpawnsTheVillagerInFrontTurnedItsWay() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.MALE, "minecraft:librarian", 1);
        ItemStack item = world.capture(villager);
        // A dispenser at GROUND facing east spawns the villager one block east, turned to face
        // east, and uses up the item.
        BlockSource dispenser = new BlockSource(world.level, GROUND,
                Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.EAST));
        DispenserBlock.dispense(dispenser, item);
        VillagerEntityMCA spawned = (VillagerEntityMCA) world.level.getEntity(villager.getUUID());
        assertEquals(GROUND.relative(Direction.EAST), spawned.blockPosition());
        assertEquals(Direction.EAST.toYRot(), spawned.getYRot());
        assertTrue(item.isEmpty());
    }

    @Test
    void carriedItemSpeaksWithTheMcaVoice() {
        ItemStack item = world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
        ServerPlayer player = world.player();
        // Sounds from capture are cleared first so only what this one inventory tick plays is
        // recorded, at game time 400.
        world.level.getPlayedSounds().clear();
        world.level.setGameTime(400);
        ModItems.VILLAGER.inventoryTick(item, world.level, player, null);
        assertEquals(List.of("mca:villager.female.greet"), playedIds(world.level));
    }

    @Test
    void legacyItemIsMigratedAndPlaces() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:cleric", 1);
        ItemStack captured = world.capture(villager);
        // Builds the older layout: the snapshot without Gender and id, the gender as a McaGender
        // string, all nested under a villager key in the item's custom data.
        CompoundTag legacy = TestWorld.data(captured).copy();
        legacy.remove("Gender");
        legacy.remove("id");
        legacy.putString("McaGender", "female");
        CompoundTag root = new CompoundTag();
        root.put("villager", legacy);
        ItemStack old = new ItemStack(ModItems.VILLAGER);
        old.set(DataComponents.CUSTOM_DATA, CustomData.of(root));

        // Placement migrates the old data and still yields a female villager with the original
        // name.
        assertEquals(InteractionResult.CONSUME, place(old));
        VillagerEntityMCA placed = (VillagerEntityMCA) world.level.getEntity(villager.getUUID());
        assertEquals(Gender.FEMALE, placed.getGenetics().getGender());
        assertEquals(villager.getCustomName().getString(), placed.getCustomName().getString());
    }

    @Test
    void sleepingVillagerOrFullInventoryLeavesTheVillagerInTheWorld() {
        VillagerEntityMCA sleeping = world.mcaVillager(Gender.MALE, "minecraft:farmer", 1);
        // A sleeping villager is not picked up and the player's main hand stays empty.
        sleeping.setSleeping(true);
        ServerPlayer player = world.player();
        VillagerEvents.pickUp(sleeping, player);
        assertSame(sleeping, world.level.getEntity(sleeping.getUUID()));
        assertTrue(player.getMainHandItem().isEmpty());

        VillagerEntityMCA awake = world.mcaVillager(Gender.MALE, "minecraft:farmer", 1);
        // With every player inventory slot taken, an awake villager is not picked up either.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.STONE));
        }
        VillagerEvents.pickUp(awake, player);
        assertSame(awake, world.level.getEntity(awake.getUUID()));
    }

    @Test
    void duplicateUuidAndUnrepairableSnapshotAreRefusedAndTheItemKept() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1);
        ItemStack item = world.capture(villager);
        ItemStack copy = item.copy();
        assertEquals(InteractionResult.CONSUME, place(item));
        // The copy shares the placed villager's UUID, so its placement fails and the copy is kept
        // whole.
        assertEquals(InteractionResult.FAIL, place(copy));
        assertEquals(1, copy.getCount());

        ItemStack broken = world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
        CompoundTag data = TestWorld.data(broken).copy();
        // Storing Gender as an int makes a snapshot that placement cannot repair; it fails and the
        // item is kept.
        data.putInt("Gender", 1);
        broken.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(data));
        assertEquals(InteractionResult.FAIL, place(broken));
        assertEquals(1, broken.getCount());
        // No male MCA villager may appear in the level after the refused placements.
        assertFalse(world.level.getAllEntities().stream().anyMatch(e -> e instanceof VillagerEntityMCA m && m.getGenetics().getGender() == Gender.MALE));
    }

    private static List<String> playedIds(Level level) {
        // Maps each recorded sound to its id string in the order played.
        return level.getPlayedSounds().stream().map(s -> s.sound().location().toString()).toList();
    }
}
