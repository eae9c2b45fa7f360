/*
 * Renders villager item tooltips by setting the Shift state on the client Minecraft instance,
 * posting ItemTooltipEvent on the NeoForge bus and reading the lines that listeners added. The
 * tests cover the base lines without Shift and the contributors registered through
 * StoredVillagerInfoApi when Shift is held. They also cover the age fallback and vanilla villager
 * items, which get nothing.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.valdalix.mcaevcompat.api.StoredVillagerInfo;
import com.valdalix.mcaevcompat.api.StoredVillagerInfoApi;

import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

class TooltipTest {
    private final TestWorld world = new TestWorld();

    private static List<String> tooltip(ItemStack stack, boolean shift) {
        // Shift state is global on the Minecraft instance and is not reset afterwards, so every
        // call sets it explicitly.
        Minecraft.getInstance().setShiftDown(shift);
        // Starting from an empty list means the result holds only lines the listeners added.
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void mcaFarmerItemShowsProfessionAgeAndTheShiftHint() {
        ItemStack farmer = world.capture(world.mcaVillager(Gender.MALE, "minecraft:farmer", 1));
        List<String> lines = tooltip(farmer, false);
        assertEquals(3, lines.size(), lines::toString);
        // The profession appears as a translation key built from its id, not as translated text.
        assertEquals("Profession: entity.minecraft.villager.farmer", lines.get(0));
        assertEquals("Age: Adult", lines.get(1));
        assertEquals("Hold Shift for details", lines.get(2));
    }

    @Test
    void contributorsShowWithShiftInOrderCappedAndGuarded() {
        ItemStack farmer = world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
        // Registration order is test:first, test:many, test:broken, then test:first again. The
        // second test:first takes the place of the first in the output rather than going to the
        // end.
        StoredVillagerInfoApi.register("test:first", (stack, lines) -> lines.add(Component.literal("first")));
        StoredVillagerInfoApi.register("test:many", (stack, lines) -> {
            for (int i = 0; i < 10; i++) {
                lines.add(Component.literal("line " + i));
            }
        });
        StoredVillagerInfoApi.register("test:broken", (stack, lines) -> {
            lines.add(Component.literal("half"));
            throw new IllegalStateException("broken contributor");
        });
        // This contributor empties its stack, and the count check below shows it was given a copy
        // rather than the farmer item.
        StoredVillagerInfoApi.register("test:first", (stack, lines) -> {
            stack.setCount(0);
            lines.add(Component.literal("replaced"));
        });
        List<String> lines = tooltip(farmer, true);
        // The two lines before the contributors are skipped, and with Shift the hint line is gone.
        // Nine contributor lines follow: the replacement for test:first and eight of test:many's
        // ten. Nothing from test:broken shows, and its exception does not escape the event.
        assertEquals(List.of("replaced", "line 0", "line 1", "line 2", "line 3", "line 4", "line 5", "line 6", "line 7"),
                lines.subList(2, lines.size()));
        assertEquals(1, farmer.getCount(), "each contributor gets a copy");
        // A blank id is rejected.
        assertThrows(IllegalArgumentException.class, () -> StoredVillagerInfoApi.register(" ", (stack, list) -> { }));
    }

    @Test
    void ageStageFallsBackToTheVanillaAgeAndVanillaItemsGetNothing() {
        CompoundTag child = new CompoundTag();
        // The tag holds nothing but the vanilla Age, so the stage falls back to it: a negative Age
        // gives stage 1 and an Age of 0 gives stage 5.
        child.putInt("Age", -100);
        assertEquals(1, StoredVillagerInfo.fromSnapshot(child).ageStage());
        child.putInt("Age", 0);
        assertEquals(5, StoredVillagerInfo.fromSnapshot(child).ageStage());

        // A captured vanilla villager gets no lines even with Shift, and inspect finds nothing in
        // it.
        ItemStack vanilla = world.vanillaItem();
        assertEquals(List.of(), tooltip(vanilla, true));
        assertTrue(StoredVillagerInfoApi.inspect(vanilla).isEmpty());
    }
}
