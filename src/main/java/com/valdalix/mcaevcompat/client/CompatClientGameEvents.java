/*
 * Hooks client game events on the NeoForge bus. Logging out clears the MCA preview and texture
 * caches, item tooltips get hints appended, and the operation status overlay is rendered.
 */
package com.valdalix.mcaevcompat.client;

import com.valdalix.mcaevcompat.VisualHints;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class CompatClientGameEvents {
    private CompatClientGameEvents() {
    }
    public static void register() {
        NeoForge.EVENT_BUS.addListener(CompatClientGameEvents::logout);
        NeoForge.EVENT_BUS.addListener(CompatClientGameEvents::tooltip);
        NeoForge.EVENT_BUS.addListener(OperationStatusOverlay::render);
    }
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { McaClientVillagerRenderer.clearCaches(); }
    public static void tooltip(ItemTooltipEvent event) {
        // The Shift state is read from the client instance when the tooltip is built.
        VisualHints.appendTooltip(event.getItemStack(), event.getToolTip(), Minecraft.getInstance().hasShiftDown());
    }
}
