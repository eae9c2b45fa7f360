/*
 * Draws the MCA inventory viewer over a menu whose slots and layout constants come from
 * McaInventoryViewerMenu. The background pass fills a grey bevelled panel and a dark sunken
 * preview box. It then draws one textured frame per slot and hands the inside of the preview box
 * to McaClientVillagerRenderer. The label pass centres a name above the preview and draws the
 * player inventory title. The name is resolved through CompatLogic from the menu's preview stack
 * and cached against a copy of that stack.
 */
package com.valdalix.mcaevcompat.client;

import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.inventory.McaInventoryViewerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * MCA inventory frame. The standard container framework owns slot mechanics;
 * the panel and preview area are drawn with flat fills, the slots with the
 * vanilla container texture.
 */
public final class McaInventoryViewerScreen
        extends AbstractContainerScreen<McaInventoryViewerMenu> {
    /**
     * The vanilla 54-slot chest sheet, sampled only for its 18x18 slot frame.
     */
    private static final Identifier VANILLA_CONTAINER =
            Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    /**
     * Opaque ARGB colours; the 0xFF top byte keeps every fill fully opaque.
     */
    private static final int PANEL = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int MID_LIGHT = 0xFFDFDFDF;
    private static final int SHADOW = 0xFF555555;
    private static final int PREVIEW_BACKGROUND = 0xFF151515;

    /**
     * Copy of the stack the cached label was resolved for, compared on each label pass.
     */
    private ItemStack labelSnapshot = ItemStack.EMPTY;
    /**
     * Cached label text; null until the first label pass, which forces a resolve.
     */
    private Component previewName;

    public McaInventoryViewerScreen(McaInventoryViewerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, McaInventoryViewerMenu.SCREEN_WIDTH, McaInventoryViewerMenu.SCREEN_HEIGHT);
        inventoryLabelX = McaInventoryViewerMenu.PLAYER_INVENTORY_X;
        // Label positions are offsets from the panel's top-left corner, matching the slot and
        // preview constants of the menu.
        inventoryLabelY = 102;
        titleLabelX = McaInventoryViewerMenu.MCA_INVENTORY_X;
        titleLabelY = 14;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = leftPos;
        int top = topPos;
        graphics.fill(left, top, left + imageWidth, top + imageHeight, PANEL);
        drawPanelBorder(graphics, left, top, imageWidth, imageHeight);

        int previewX = left + McaInventoryViewerMenu.PREVIEW_X;
        int previewY = top + McaInventoryViewerMenu.PREVIEW_Y;
        int previewW = McaInventoryViewerMenu.PREVIEW_WIDTH;
        int previewH = McaInventoryViewerMenu.PREVIEW_HEIGHT;
        drawPreviewPanel(graphics, previewX, previewY, previewW, previewH);

        // Each slot background is drawn one pixel up and left of the slot's item position.
        for (Slot slot : menu.slots) {
            drawSlot(graphics, left + slot.x - 1, top + slot.y - 1);
        }

        // The preview is bounded by the box inset two pixels on each side. For example, a box at
        // x=100 with width 60 gives horizontal bounds 102 to 158.
        McaClientVillagerRenderer.renderInventoryPreview(graphics, menu, menu::getPreviewStack,
                previewX + 2, previewY + 2, previewX + previewW - 2, previewY + previewH - 2,
                27, mouseX, mouseY);
    }

    /**
     * Two-pixel light strips run along the top and left, then two-pixel shadow strips along the
     * right and bottom, drawn later so they cover the shared corners. A one-pixel mid-tone line
     * sits just inside the top edge.
     */
    private static void drawPanelBorder(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + 2, LIGHT);
        graphics.fill(x, y, x + 2, y + h, LIGHT);
        graphics.fill(x + w - 2, y, x + w, y + h, SHADOW);
        graphics.fill(x, y + h - 2, x + w, y + h, SHADOW);
        graphics.fill(x + 2, y + 2, x + w - 2, y + 3, MID_LIGHT);
    }

    /**
     * Sunken frame: a one-pixel shadow rectangle sits behind the dark interior, then one-pixel
     * light strips along the right and bottom finish the inset look.
     */
    private static void drawPreviewPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, SHADOW);
        graphics.fill(x, y, x + w, y + h, PREVIEW_BACKGROUND);
        graphics.fill(x + w, y, x + w + 1, y + h + 1, LIGHT);
        graphics.fill(x, y + h, x + w + 1, y + h + 1, LIGHT);
    }

    private static void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        // Copies the 18x18 region at texel (7,17) of the 256x256 sheet as a single slot frame.
        graphics.blit(RenderPipelines.GUI_TEXTURED, VANILLA_CONTAINER,
                x, y, 7.0F, 17.0F, 18, 18, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ItemStack current = menu.getPreviewStack();
        // A null previewName means no label has been resolved yet, so the comparison is skipped.
        if (previewName == null || !ItemStack.isSameItemSameComponents(labelSnapshot, current)) {
            // Resolve the label again only when the previewed stack changes; fall back to the title.
            Component name = CompatLogic.getMcaDisplayName(current);
            previewName = name == null ? title : name;
            // Copied so that a later in-place change to the live stack still compares as
            // different.
            labelSnapshot = current.copy();
        }
        // Centred on x=202 in panel space; text 40 pixels wide starts at 182.
        drawCenteredAt(graphics, previewName, 202, 14);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    private void drawCenteredAt(GuiGraphicsExtractor graphics, Component text, int centerX, int y) {
        // Integer division rounds the half-width down, so odd-width text sits one pixel further
        // left of true centre.
        graphics.text(font, text, centerX - font.width(text) / 2, y, 0xFF404040, false);
    }
}
