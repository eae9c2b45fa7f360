// Stand-in for Minecraft's SimpleMenuProvider: only what mca_ev_compat calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    @FunctionalInterface
    public interface Constructor {
        AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
    }

    private final Constructor constructor;

    /** The title is drawn by the client's screen, which this host does not draw. */
    public SimpleMenuProvider(Constructor constructor, Component title) {
        this.constructor = constructor;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return constructor.createMenu(containerId, inventory, player);
    }
}
