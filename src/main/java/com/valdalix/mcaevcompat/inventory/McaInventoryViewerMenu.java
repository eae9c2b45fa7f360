/*
 * Builds a container menu that shows an MCA villager held by an Easy Villagers Inventory Viewer:
 * its 27 storage slots, its six equipment slots and the player's 36 inventory slots. On the server
 * the 33 stored slots are backed by a McaStoredInventory, which edits a rebuilt villager and is
 * saved when the menu closes. On the client they are a plain SimpleContainer of the same size,
 * filled by the menu's slot synchronization. writeOpenData and readOpenData carry the block
 * position and a preview stack to the client. getPreviewStack gives the renderer the tile's live
 * stack while it keeps the same stored MCA identity, and otherwise the stack sent at open time.
 */
package com.valdalix.mcaevcompat.inventory;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.CompatRegistries;

import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** MCA storage screen over an Easy Villagers Inventory Viewer. */
public final class McaInventoryViewerMenu extends AbstractContainerMenu {
    /**
     * Pixel layout of the screen. Only the slot position constants are read in this class; the
     * preview and screen size values are not used here.
     */
    public static final int SCREEN_WIDTH = 292;
    public static final int SCREEN_HEIGHT = 202;
    public static final int MCA_INVENTORY_X = 121;
    public static final int MCA_INVENTORY_Y = 31;
    public static final int EQUIPMENT_X = 10;
    public static final int EQUIPMENT_Y = 13;
    public static final int PREVIEW_X = 32;
    public static final int PREVIEW_Y = 13;
    public static final int PREVIEW_WIDTH = 58;
    public static final int PREVIEW_HEIGHT = 74;
    public static final int HANDS_X = 94;
    public static final int PLAYER_INVENTORY_X = 65;
    public static final int PLAYER_INVENTORY_Y = 114;
    public static final int PLAYER_HOTBAR_Y = 176;

    /**
     * Menu indices 0-32 equal container indices, so any index below this is a stored slot. Menu
     * indices 33-68 are the player's slots.
     */
    private static final int STORED_SLOTS = McaStoredInventory.TOTAL_SIZE;

    private final InventoryViewerTileentity tile;
    /**
     * Holds a McaStoredInventory on the server and a SimpleContainer on the client; quickMoveStack
     * and mayPlace behave differently for each.
     */
    private final Container storedInventory;

    /** Client-side identity fallback before the synchronized block entity data contains an MCA stack. */
    private final ItemStack initialPreviewStack;

    /** Client-side fallback before the synchronized tile entity catches up with the reopened stack. */
    private ItemStack previewStack = ItemStack.EMPTY;

    /**
     * Ordered like equipment indices 0-3 (head, chest, legs, feet) and indexed by equipmentIndex
     * in the constructor.
     */
    private static final Identifier[] ARMOR_ICONS = new Identifier[]{
            InventoryMenu.EMPTY_ARMOR_SLOT_HELMET,
            InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
            InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS,
            InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS
    };

    private static final Identifier OFFHAND_ICON = InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD;

    /**
     * Network constructor: reads the block position and preview stack, then resolves the tile from
     * the player's level. It throws if the block entity there is not an Inventory Viewer.
     */
    public McaInventoryViewerMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(id, playerInventory, readOpenData(buffer));
    }

    /**
     * Server constructor: the open-time preview is the tile's authoritative MCA stack.
     */
    public McaInventoryViewerMenu(int id, Inventory playerInventory, InventoryViewerTileentity tile) {
        this(id, playerInventory, tile, BlockVisualVillagers.getAuthoritativeMcaStack(tile));
    }

    private McaInventoryViewerMenu(int id, Inventory playerInventory, OpenData openData) {
        this(id, playerInventory, findTile(playerInventory.player, openData.pos()), openData.previewStack());
    }

    private McaInventoryViewerMenu(
            int id, Inventory playerInventory, InventoryViewerTileentity tile, ItemStack initialPreviewStack) {
        super(CompatRegistries.MCA_INVENTORY_VIEWER.get(), id);
        this.tile = tile;
        // Copied, so later changes to the caller's stack cannot alter this fallback.
        this.initialPreviewStack = initialPreviewStack.copy();
        this.storedInventory = playerInventory.player.level().isClientSide()
                ? new SimpleContainer(STORED_SLOTS)
                : new McaStoredInventory(tile);
        // Three rows of nine. For example, slot 10 lands at x = 121 + 1*18 = 139 and y = 31 + 1*18
        // = 49.
        for (int slot = 0; slot < McaStoredInventory.MCA_INVENTORY_SIZE; slot++) {
            addSlot(new Slot(storedInventory, slot, MCA_INVENTORY_X + (slot % 9) * 18, MCA_INVENTORY_Y + (slot / 9) * 18));
        }
        // Slots 27-30 are the armor column at x=10, y = 13, 31, 49, 67. The bound 31 is
        // MCA_INVENTORY_SIZE + 4.
        for (int slot = McaStoredInventory.MCA_INVENTORY_SIZE; slot < 31; slot++) {
            int equipmentIndex = slot - McaStoredInventory.MCA_INVENTORY_SIZE;
            addSlot(new EquipmentSlot(storedInventory, slot, EQUIPMENT_X, EQUIPMENT_Y + equipmentIndex * 18, ARMOR_ICONS[equipmentIndex]));
        }
        // Slot 31 is the main hand, with no empty icon. Slot 32 is the offhand, placed at y=67 in
        // the same column.
        addSlot(new EquipmentSlot(storedInventory, 31, HANDS_X, EQUIPMENT_Y, null));
        addSlot(new EquipmentSlot(storedInventory, 32, HANDS_X, 67, OFFHAND_ICON));

        // Player slots 9-35 become menu slots 33-59 and hotbar slots 0-8 become 60-68;
        // quickMoveStack's ranges depend on this order.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, PLAYER_INVENTORY_X + col * 18, PLAYER_INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, PLAYER_INVENTORY_X + col * 18, PLAYER_HOTBAR_Y));
        }
    }

    private static InventoryViewerTileentity findTile(Player player, BlockPos pos) {
        BlockEntity blockEntity = player.level().getBlockEntity(pos);
        if (blockEntity instanceof InventoryViewerTileentity viewer) {
            return viewer;
        }
        throw new IllegalStateException("Missing Easy Villagers Inventory Viewer at " + pos);
    }

    public boolean stillValid(Player player) {
        // On the server this is McaStoredInventory's check of tile presence, villager presence and
        // distance.
        return storedInventory.stillValid(player);
    }

    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack source = slot.getItem();
        ItemStack copy = source.copy();
        // Equipment is taken out through removeItem, not shrunk in place, so the container can
        // release the backing unit while unequipping the piece.
        if (index >= McaStoredInventory.MCA_INVENTORY_SIZE && index < STORED_SLOTS) {
            ItemStack removed = storedInventory.removeItem(index, 1);
            if (!removed.isEmpty() && moveItemStackTo(removed, STORED_SLOTS, slots.size(), true)) {
                slot.setChanged();
                return copy;
            }
            if (!removed.isEmpty()) {
                // Puts the piece back when it does not fit in the player inventory. On the server
                // setItem routes to setEquipment, which inserts a new backing unit.
                storedInventory.setItem(index, removed);
            }
            return ItemStack.EMPTY;
        }

        // Storage slots 0-26 move into player slots, filling from the end so the hotbar comes
        // first. Player slots move only into storage 0-26, never into equipment.
        if (index < STORED_SLOTS) {
            if (!moveItemStackTo(source, STORED_SLOTS, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(source, 0, McaStoredInventory.MCA_INVENTORY_SIZE, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack clears the slot. A partly moved stack calls setChanged so the
        // container reconciles and saves the remaining count.
        if (source.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server-side container persists; the client SimpleContainer is discarded.
        if (storedInventory instanceof McaStoredInventory mcaInventory) {
            mcaInventory.save();
        }
    }

    /**
     * Game time of the last refresh. Long.MIN_VALUE guarantees that the first call reads the tile.
     */
    private long previewTick = Long.MIN_VALUE;

    private ItemStack previewSource = ItemStack.EMPTY;
    /**
     * Forces the first comparison to recompute even when the live stack is empty, which equals the
     * initial previewSource.
     */
    private boolean previewSourceChecked;

    /** Returns the complete MCA stack used by the renderer, refreshed at most once per client tick. */
    public ItemStack getPreviewStack() {
        // Without a level, the open-time stack is copied once into previewStack and reused.
        if (tile == null || tile.getLevel() == null) {
            if (previewStack.isEmpty()) {
                previewStack = initialPreviewStack.copy();
            }
            return previewStack;
        }

        Level level = tile.getLevel();
        long tick = level == null ? Long.MIN_VALUE : level.getGameTime();
        // On the server every call refreshes; on the client it refreshes at most once per
        // game-time value.
        if (level == null || !level.isClientSide() || previewTick != tick) {
            previewTick = tick;
            ItemStack live = BlockVisualVillagers.getAuthoritativeMcaStack(tile);
            // previewStack is recomputed only when the live stack changed, so an unchanged tile
            // keeps the same instance.
            if (!previewSourceChecked || !ItemStack.isSameItemSameComponents(previewSource, live)) {
                previewSource = live.copy();
                previewSourceChecked = true;
                // If the tile now holds a villager with a different stored MCA identity than the
                // one sent at open, the preview keeps showing the open-time villager.
                previewStack = BlockVisualVillagers.hasVisualStack(live)
                        && (initialPreviewStack.isEmpty() || CompatLogic.hasSameStoredMcaIdentity(initialPreviewStack, live))
                        ? live.copy() : initialPreviewStack.copy();
            }
        }
        return previewStack;
    }

    /**
     * Field order must match readOpenData: position first, then a stack that may be empty under
     * OPTIONAL_STREAM_CODEC.
     */
    public static void writeOpenData(RegistryFriendlyByteBuf buffer, BlockPos pos, ItemStack previewStack) {
        buffer.writeBlockPos(pos);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, previewStack);
    }

    public static OpenData readOpenData(RegistryFriendlyByteBuf buffer) {
        return new OpenData(buffer.readBlockPos(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
    }

    /** Single-item equipment slot whose placement checks are delegated to the stored inventory. */
    private static final class EquipmentSlot extends Slot {
        /**
         * Null for the main hand, which has no empty icon.
         */
        private final Identifier emptyIcon;

        private EquipmentSlot(Container container, int slot, int x, int y, Identifier emptyIcon) {
            super(container, slot, x, y);
            this.emptyIcon = emptyIcon;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Client-side placement is not restricted here. On the server it is allowed only when
            // storage has room for a backing unit.
            return !(container instanceof McaStoredInventory inventory)
                    || inventory.canSetEquipment(getContainerSlot(), stack);
        }

        @Override
        public Identifier getNoItemIcon() {
            return emptyIcon;
        }
    }

    public record OpenData(BlockPos pos, ItemStack previewStack) {
        /**
         * Copies in and out, so neither the creator nor a caller of previewStack() can mutate the
         * stored stack.
         */
        public OpenData {
            previewStack = previewStack.copy();
        }

        @Override
        public ItemStack previewStack() {
            return previewStack.copy();
        }
    }
}
