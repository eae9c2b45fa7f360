/*
 * Checks how an inventory viewer block entity exposes a held MCA villager: through its item
 * handler for automation and through the menu opened by using the block. Changes are checked by
 * rebuilding a villager entity from the viewer's authoritative MCA stack with stored(), so the
 * tests see what was saved and not only what the handler reports. Handler changes run inside
 * NeoForge transactions, either committed by the committed helper or closed without a commit to
 * abort them. A vanilla villager item is checked to keep the Easy Villagers handler and menu.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.ToIntFunction;

import org.junit.jupiter.api.Test;

import com.valdalix.mcaevcompat.inventory.McaInventoryItemHandler;
import com.valdalix.mcaevcompat.inventory.McaInventoryViewerMenu;

import de.maxhenkel.easyvillagers.blocks.InventoryViewerBlock;
import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import de.maxhenkel.easyvillagers.gui.InventoryViewerContainer;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

class InventoryViewerTest {
    private static final BlockPos POS = new BlockPos(30, 64, 30);

    private final TestWorld world = new TestWorld();
    private final InventoryViewerTileentity viewer = new InventoryViewerTileentity(POS, Blocks.STONE.defaultBlockState());

    InventoryViewerTest() {
        world.level.setBlockEntity(viewer);
    }

    private VillagerEntityMCA hold(VillagerEntityMCA villager) {
        viewer.setVillager(world.capture(villager));
        return villager;
    }

    /**
     * Builds a fresh entity on each call, so it reflects the stored stack at that moment.
     */
    private VillagerEntityMCA stored() {
        return (VillagerEntityMCA) CompatLogic.createStoredMcaVillagerEntity(world.level, BlockVisualVillagers.getAuthoritativeMcaStack(viewer));
    }

    /** The viewer's handler over a held farmer with five bread in storage slot 12. */
    private ResourceHandler<ItemResource> handlerOverFiveBreadInSlot12() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1);
        villager.getInventory().setItem(12, new ItemStack(Items.BREAD, 5));
        hold(villager);
        return viewer.getItemHandler();
    }

    @Test
    void hopperPullsBreadOutOfMcaStorageSlot12() {
        ResourceHandler<ItemResource> handler = handlerOverFiveBreadInSlot12();
        // The MCA handler has 33 slots; these tests use slots 0 to 26 as storage and slot 27 as
        // the head equipment slot.
        assertEquals(33, handler.size());
        // Extracting all five bread from slot 12 and committing empties that storage slot in the
        // stored villager.
        assertEquals(5, committed(transaction -> handler.extract(12, handler.getResource(12), 5, transaction)));
        assertTrue(stored().getInventory().getItem(12).isEmpty());
        assertEquals(3, committed(transaction -> handler.insert(0, ItemResource.of(new ItemStack(Items.CARROT)), 3, transaction)));
        assertEquals(3, stored().getInventory().getItem(0).getCount());
    }

    @Test
    void abortedTransactionLeavesTheStoredVillagerAsItWas() {
        ResourceHandler<ItemResource> handler = handlerOverFiveBreadInSlot12();
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(5, handler.extract(12, handler.getResource(12), 5, transaction));
            // Slot 27 takes the helmet as the head piece within the same open transaction.
            assertEquals(1, handler.insert(27, ItemResource.of(new ItemStack(Items.IRON_HELMET)), 1, transaction));
            assertEquals(0, handler.getAmountAsLong(12));
            assertEquals(5, stored().getInventory().getItem(12).getCount(), "nothing is saved before the commit");
        }
        // Closing the transaction without a commit rolls back both the extraction and the helmet
        // in the handler, and the stored villager was never written.
        assertEquals(5, handler.getAmountAsLong(12));
        assertTrue(handler.getResource(27).isEmpty());
        assertEquals(5, stored().getInventory().getItem(12).getCount());
        assertTrue(stored().getItemBySlot(EquipmentSlot.HEAD).isEmpty());
    }

    /**
     * Opens a root transaction, runs the change in it and commits before the try block closes it,
     * returning the amount the change moved.
     */
    private static int committed(ToIntFunction<TransactionContext> change) {
        try (Transaction transaction = Transaction.openRoot()) {
            int moved = change.applyAsInt(transaction);
            transaction.commit();
            return moved;
        }
    }

    private InteractionResult use(ServerPlayer player, ItemStack held) {
        // Calls the block's use directly with a null hit result; in these tests an empty hand
        // opens the menu and a sneaking player with an empty hand takes the villager out.
        return new InventoryViewerBlock().useItemOn(held, Blocks.STONE.defaultBlockState(), world.level, POS, player, InteractionHand.MAIN_HAND, null);
    }

    @Test
    void villagerItemGoesInUsingOpensTheMcaMenuWithABackedHelmetAndSneakingTakesItOut() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.MALE, "minecraft:farmer", 1);
        ItemStack item = world.capture(villager);
        ServerPlayer player = world.player();
        // Using the block with a villager item puts the villager in and empties the held stack.
        assertEquals(InteractionResult.SUCCESS, use(player, item));
        assertTrue(item.isEmpty());
        use(player, ItemStack.EMPTY);
        McaInventoryViewerMenu menu = assertInstanceOf(McaInventoryViewerMenu.class, player.containerMenu);
        // The open data sent with the menu carries the block position and a preview stack with the
        // same MCA identity as the viewer's stored stack.
        McaInventoryViewerMenu.OpenData open = McaInventoryViewerMenu.readOpenData(player.openMenuData);
        assertEquals(POS, open.pos());
        assertTrue(CompatLogic.hasSameStoredMcaIdentity(open.previewStack(), BlockVisualVillagers.getAuthoritativeMcaStack(viewer)));

        menu.getSlot(27).set(new ItemStack(Items.IRON_HELMET));
        // After the menu closes, the stored villager wears the iron helmet and its storage also
        // holds one helmet unit backing it.
        menu.removed(player);
        VillagerEntityMCA stored = stored();
        assertSame(Items.IRON_HELMET, stored.getItemBySlot(EquipmentSlot.HEAD).getItem());
        assertTrue(stored.getInventory().getItems().stream().anyMatch(stack -> stack.is(Items.IRON_HELMET)), "one helmet unit backs the piece");

        player.setShiftKeyDown(true);
        use(player, ItemStack.EMPTY);
        assertFalse(viewer.hasVillager());
        // The taken item still carries the original UUID and the helmet.
        VillagerEntityMCA taken = (VillagerEntityMCA) CompatLogic.createStoredMcaVillagerEntity(world.level, player.getMainHandItem());
        assertEquals(villager.getUUID(), taken.getUUID());
        assertSame(Items.IRON_HELMET, taken.getItemBySlot(EquipmentSlot.HEAD).getItem());
    }

    @Test
    void equipmentIsRefusedWhenStorageIsFull() {
        VillagerEntityMCA villager = world.mcaVillager(Gender.MALE, "minecraft:farmer", 1);
        // All 27 storage slots hold full stacks, leaving no room for the unit that backs an
        // equipment piece, so the helmet insert moves nothing.
        for (int slot = 0; slot < 27; slot++) {
            villager.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        hold(villager);
        ResourceHandler<ItemResource> handler = viewer.getItemHandler();
        assertEquals(0, committed(transaction -> handler.insert(27, ItemResource.of(new ItemStack(Items.IRON_HELMET)), 1, transaction)));
        assertTrue(stored().getItemBySlot(EquipmentSlot.HEAD).isEmpty());
    }

    @Test
    void handlerIsRebuiltWhenTheStoredVillagerChanges() {
        hold(world.mcaVillager(Gender.MALE, "minecraft:farmer", 1));
        ResourceHandler<ItemResource> first = viewer.getItemHandler();
        // Repeated calls return the same cached handler, and commits made through it keep it.
        assertSame(first, viewer.getItemHandler());
        assertEquals(1, committed(transaction -> first.insert(3, ItemResource.of(new ItemStack(Items.BREAD)), 1, transaction)));
        assertSame(first, viewer.getItemHandler(), "its own saves keep the handler");
        // Committing a different villager's stack through BlockVisualVillagers makes the viewer
        // build a new MCA handler.
        BlockVisualVillagers.commitAuthoritativeMcaStack(viewer, world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1)));
        assertNotSame(first, viewer.getItemHandler());
        assertInstanceOf(McaInventoryItemHandler.class, viewer.getItemHandler());
    }

    @Test
    void vanillaVillagerKeepsEasyVillagersHandlerAndMenu() {
        viewer.setVillager(world.vanillaItem());
        ServerPlayer player = world.player();
        // A vanilla villager keeps the Easy Villagers handler with 8 slots.
        assertEquals(8, viewer.getItemHandler().size());
        use(player, ItemStack.EMPTY);
        assertInstanceOf(InventoryViewerContainer.class, player.containerMenu);
    }
}
