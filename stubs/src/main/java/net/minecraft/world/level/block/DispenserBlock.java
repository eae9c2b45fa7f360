// Stand-in for Minecraft's DispenserBlock: only what mca_ev_compat calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DispenserBlock extends Block {
    public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing", Direction.class);
    private static final java.util.Map<net.minecraft.world.item.Item, DispenseItemBehavior> BEHAVIORS = new java.util.HashMap<>();

    @FunctionalInterface
    public interface DispenseItemBehavior {
        net.minecraft.world.item.ItemStack dispense(net.minecraft.core.dispenser.BlockSource source, net.minecraft.world.item.ItemStack stack);
    }

    public static void registerBehavior(net.minecraft.world.item.Item item, DispenseItemBehavior behavior) {
        BEHAVIORS.put(item, behavior);
    }

    /** Dispenses the stack by its item's behaviour and returns what stays in the dispenser. */
    public static net.minecraft.world.item.ItemStack dispense(net.minecraft.core.dispenser.BlockSource source, net.minecraft.world.item.ItemStack stack) {
        DispenseItemBehavior behavior = BEHAVIORS.get(stack.getItem());
        // An item with no registered behaviour comes back untouched here; Minecraft's default
        // behaviour instead ejects one of it.
        return behavior == null ? stack : behavior.dispense(source, stack);
    }
}
