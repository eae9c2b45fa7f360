/*
 * Checks how a converter's operation status travels from its block entity to the client copy of
 * its menu and then onto the container screen. converterMidCure loads a converter with a captured
 * MCA farmer, a golden apple and a weakness potion. It runs the converter's server tick 150 times
 * and copies the server menu's state into a client menu. The tests then read the status back
 * through OperationStatusSource, or let drawBackground post a background render event and inspect
 * the fills and tooltip that listeners drew. The last test drives OperationStatusThrottle directly
 * with time values.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;

import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.gui.ConverterContainer;
import de.maxhenkel.easyvillagers.gui.InventoryViewerContainer;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

class OperationStatusTest {
    /**
     * The converter is placed here and the server menu's level access points here too, which ties
     * that menu to this converter.
     */
    private static final BlockPos POS = new BlockPos(20, 64, 20);

    private final TestWorld world = new TestWorld();

    /**
     * Returns the pair as {server, client}. The client menu gets ContainerLevelAccess.NULL, so any
     * status it reports must have come across in broadcastChanges.
     */
    private ConverterContainer[] converterMidCure() {
        ConverterTileentity converter = new ConverterTileentity(POS, Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(converter);
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents("minecraft:weakness"));
        converter.getInputInventory().setItem(0, world.capture(world.mcaVillager(Gender.MALE, "minecraft:farmer", 1)));
        converter.getInputInventory().setItem(1, new ItemStack(Items.GOLDEN_APPLE));
        converter.getInputInventory().setItem(2, potion);
        // After 150 server ticks the cure is partway done: the tests expect the PROCESSING reason,
        // 37 percent and the CURING stage.
        for (int i = 0; i < 150; i++) {
            converter.tickServer();
        }
        ConverterContainer server = new ConverterContainer(1, ContainerLevelAccess.create(world.level, POS));
        ConverterContainer client = new ConverterContainer(1, ContainerLevelAccess.NULL);
        server.broadcastChanges(client);
        return new ConverterContainer[] {server, client};
    }

    /**
     * The anonymous screen draws no background of its own, so the returned graphics hold only what
     * listeners of ScreenEvent.Render.Background put there for the given mouse position. It has no
     * player inventory (null), a literal title and a 176 by 166 frame.
     */
    private static GuiGraphicsExtractor drawBackground(AbstractContainerMenu menu, int mouseX, int mouseY) {
        AbstractContainerScreen<AbstractContainerMenu> screen = new AbstractContainerScreen<>(menu, null, Component.literal("menu"), 176, 166) {
            @Override
            public void extractBackground(GuiGraphicsExtractor graphics, int x, int y, float partialTick) {
            }
        };
        // Centres the frame: (400 - 176) / 2 = 112 across and (300 - 166) / 2 = 67 down.
        screen.init(400, 300);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Background(screen, graphics, mouseX, mouseY));
        return graphics;
    }

    @Test
    void converterMenuCarriesTheStatusToTheClient() {
        // Index 1 is the client menu.
        OperationStatus status = ((OperationStatusSource) converterMidCure()[1]).mcaEvCompat$operationStatus();
        assertEquals(new OperationStatus(OperationStatus.Reason.PROCESSING, 37, OperationStatus.Stage.CURING), status);
    }

    @Test
    void badgeIsBlueWithItsTooltipUnderTheMouse() {
        ConverterContainer client = converterMidCure()[1];
        // The 176-wide frame sits at 112,67 on a 400x300 screen: the badge at 272,72.
        GuiGraphicsExtractor graphics = drawBackground(client, 275, 75);
        // The check is only that one fill has this exact ARGB colour, not where that fill lies.
        assertTrue(graphics.getFills().stream().anyMatch(fill -> fill.color() == 0xFF376B92));
        // With the mouse at 275,75, inside the badge, the tooltip lines give the reason, the stage
        // and the progress from the status.
        assertEquals(List.of("Working", "Curing", "Progress: 37%"),
                graphics.getTooltip().stream().map(Component::getString).toList());
        // At 10,10 the mouse is outside the badge, so no tooltip is set.
        assertEquals(List.of(), drawBackground(client, 10, 10).getTooltip());
    }

    @Test
    void otherMenusReportNoneAndDrawNothing() {
        // The viewer menu points at POS, where this test's fresh world holds no converter.
        InventoryViewerContainer viewer = new InventoryViewerContainer(2, ContainerLevelAccess.create(world.level, POS));
        assertEquals(OperationStatus.NONE, ((OperationStatusSource) viewer).mcaEvCompat$operationStatus());
        // A NONE status draws no fill at all, not even an empty badge.
        assertEquals(List.of(), drawBackground(viewer, 275, 75).getFills());
    }

    @Test
    void throttleHoldsBackAProgressOnlyChange() {
        // update takes a status and a time and returns the status to pass on.
        OperationStatusThrottle throttle = new OperationStatusThrottle();
        OperationStatus first = new OperationStatus(OperationStatus.Reason.PROCESSING, 10, OperationStatus.Stage.CURING);
        throttle.update(first, 100);
        // Only the progress changed, from 10 to 11, five time units after the first update, so the
        // held-back first status is returned.
        assertEquals(first, throttle.update(new OperationStatus(OperationStatus.Reason.PROCESSING, 11, OperationStatus.Stage.CURING), 105));
        OperationStatus stageChange = new OperationStatus(OperationStatus.Reason.PROCESSING, 11, OperationStatus.Stage.COMPLETE);
        // A stage change goes through at once, one unit later, even though the throttle has just
        // held a status back.
        assertEquals(stageChange, throttle.update(stageChange, 106));
    }
}
