// Stand-in for Minecraft's Player: only what mca_ev_compat calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player; the main hand is hotbar slot 0 of the inventory. */
public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> null);

    private final Inventory inventory = new Inventory(this);
    private boolean shiftKeyDown;
    private int containerCounter;
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
    /** The extra data sent with the last opened menu, from which the client builds its copy. */
    public net.minecraft.network.RegistryFriendlyByteBuf openMenuData;

    protected Player(Level level) {
        super(TYPE, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // The main hand is always slot 0 here; the game uses the selected hotbar slot.
        return slot == EquipmentSlot.MAINHAND ? inventory.getItem(0) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(0, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Opens the provider's menu; the writer adds the extra data the client's menu is built from. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        // The game's ids cycle from 1 to 100.
        containerCounter++;
        containerMenu = provider.createMenu(containerCounter, inventory, this);
        openMenuData = new net.minecraft.network.RegistryFriendlyByteBuf();
        extraData.accept(openMenuData);
        return java.util.OptionalInt.of(containerCounter);
    }
}
