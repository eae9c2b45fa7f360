// Stand-in for Easy Villagers's ModItems: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.items;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ModItems {
    public static final DataComponentType<VillagerData> VILLAGER_DATA_COMPONENT = BuiltInRegistries.DATA_COMPONENT_TYPE.register(
            Identifier.fromNamespaceAndPath("easy_villagers", "villager"),
            DataComponentType.<VillagerData>builder().persistent(VillagerData.CODEC).build());
    public static final VillagerItem VILLAGER = BuiltInRegistries.ITEM.register(
            Identifier.fromNamespaceAndPath("easy_villagers", "villager"), new VillagerItem());

    private ModItems() {
    }
}
