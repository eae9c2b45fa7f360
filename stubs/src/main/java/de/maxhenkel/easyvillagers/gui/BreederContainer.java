// Stand-in for Easy Villagers's BreederContainer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.gui;

import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;

public class BreederContainer extends VillagerContainerBase {
    public static final MenuType<BreederContainer> TYPE = new MenuType<>((id, inventory, data) -> new BreederContainer(id, ContainerLevelAccess.NULL));

    public BreederContainer(int id, ContainerLevelAccess access) {
        super(TYPE, id, access);
    }
}
