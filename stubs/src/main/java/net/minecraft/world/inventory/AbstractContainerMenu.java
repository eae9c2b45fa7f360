// Stand-in for Minecraft's AbstractContainerMenu: only what mca_ev_compat calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu: its slots and data slots; sync copies the data slot values to a client copy. */
public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    /** Sends every data slot's value to the same slot of the client's menu, as the game's menu sync does. */
    public void broadcastChanges(AbstractContainerMenu clientCopy) {
        for (int i = 0; i < dataSlots.size(); i++) {
            clientCopy.setData(i, dataSlots.get(i).get());
        }
    }

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    public void removed(Player player) {
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Moves the stack into the slots from start (inclusive) to end (exclusive); true when any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            ItemStack existing = slot.getItem();
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int room = slot.getMaxStackSize(existing) - existing.getCount();
                int amount = Math.min(room, stack.getCount());
                if (amount > 0) {
                    existing.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        // The game places into only the first empty slot and stops; this keeps filling empty slots
        // while any of the stack remains.
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                slot.setByPlayer(stack.split(amount));
                moved = true;
            }
        }
        return moved;
    }
}
