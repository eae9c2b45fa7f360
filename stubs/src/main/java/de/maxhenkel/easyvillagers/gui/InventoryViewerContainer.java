// Stand-in for Easy Villagers's InventoryViewerContainer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.gui;

import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;

public class InventoryViewerContainer extends VillagerContainerBase {
    public static final MenuType<InventoryViewerContainer> TYPE = new MenuType<>((id, inventory, data) -> new InventoryViewerContainer(id, ContainerLevelAccess.NULL));

    public InventoryViewerContainer(int id, ContainerLevelAccess access) {
        super(TYPE, id, access);
    }
}
