// Stand-in for Minecraft's Inventory: only what mca_ev_compat calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots; slot 0 to 8 are the hotbar, the selected one the main hand. */
public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    /** Adds the whole stack or nothing; the stack is emptied when added. */
    public boolean add(ItemStack stack) {
        // Never merges or adds part; the game's add does both.
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }
}
