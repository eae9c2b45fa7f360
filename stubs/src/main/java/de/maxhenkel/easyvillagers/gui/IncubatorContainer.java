// Stand-in for Easy Villagers's IncubatorContainer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.gui;

import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;

public class IncubatorContainer extends VillagerContainerBase {
    public static final MenuType<IncubatorContainer> TYPE = new MenuType<>((id, inventory, data) -> new IncubatorContainer(id, ContainerLevelAccess.NULL));

    public IncubatorContainer(int id, ContainerLevelAccess access) {
        super(TYPE, id, access);
    }
}
