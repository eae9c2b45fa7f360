/*
 * Declares two deferred registrations in the mca_ev_compat namespace: a villager metadata data
 * component and a menu type for the MCA inventory viewer. The component has a persistent codec and
 * a network stream codec, so it is saved with the world and synced to clients. The holders stay
 * unbound until register attaches both deferred registers to the mod event bus. That call
 * therefore has to run during mod setup, before anything reads VILLAGER_METADATA or
 * MCA_INVENTORY_VIEWER.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.inventory.McaInventoryViewerMenu;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CompatRegistries {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE, "mca_ev_compat");

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "mca_ev_compat");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<VillagerMetadata>> VILLAGER_METADATA =
            COMPONENTS.register("villager_metadata", () -> DataComponentType.<VillagerMetadata>builder()
                    .persistent(VillagerMetadata.CODEC)
                    .networkSynchronized(VillagerMetadata.STREAM_CODEC)
                    .build()
            );

    public static final DeferredHolder<MenuType<?>, MenuType<McaInventoryViewerMenu>> MCA_INVENTORY_VIEWER =
            MENUS.register("mca_inventory_viewer", () -> IMenuTypeExtension.create(McaInventoryViewerMenu::new));

    private CompatRegistries() {
    }

    /**
     * Both registers must be attached to the same bus, because a register that is never attached
     * leaves its holders unbound.
     */
    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
        MENUS.register(modBus);
    }
}
