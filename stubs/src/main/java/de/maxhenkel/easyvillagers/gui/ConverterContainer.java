// Stand-in for Easy Villagers's ConverterContainer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.gui;

import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;

public class ConverterContainer extends VillagerContainerBase {
    public static final MenuType<ConverterContainer> TYPE = new MenuType<>((id, inventory, data) -> new ConverterContainer(id, ContainerLevelAccess.NULL));

    public ConverterContainer(int id, ContainerLevelAccess access) {
        super(TYPE, id, access);
    }
}
