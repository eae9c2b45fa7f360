// Stand-in for Easy Villagers's VillagerContainerBase: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.gui;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/** The base of Easy Villagers' block menus, reaching their block through access. */
public abstract class VillagerContainerBase extends AbstractContainerMenu {
    protected ContainerLevelAccess access;

    public VillagerContainerBase(MenuType<?> type, int id, ContainerLevelAccess access) {
        super(type, id);
        this.access = access;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
