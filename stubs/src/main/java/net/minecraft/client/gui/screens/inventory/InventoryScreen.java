// Stand-in for Minecraft's InventoryScreen: only what mca_ev_compat calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    /** Draws an entity in a GUI box; the stand-in only records that it was asked to. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.fill(x1, y1, x2, y2, 0);
    }
}
