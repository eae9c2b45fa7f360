/*
 * Wires client-only setup onto the mod event bus: the inventory viewer menu gets its screen,
 * resource reloads clear preview caches, and client setup installs a config screen. register must
 * be given the mod bus. It also registers the game-bus listeners through CompatClientGameEvents.
 */
package com.valdalix.mcaevcompat.client;

import com.valdalix.mcaevcompat.CompatRegistries;
import com.valdalix.mcaevcompat.McaEvCompat;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class CompatClientRegistration {
    private CompatClientRegistration() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(CompatClientRegistration::registerScreens);
        modBus.addListener(CompatClientRegistration::registerReloadListener);
        modBus.addListener(CompatClientRegistration::clientSetup);
        CompatClientGameEvents.register();
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(CompatRegistries.MCA_INVENTORY_VIEWER.get(),
                (menu, inventory, title) -> new McaInventoryViewerScreen(menu, inventory, title));
    }

    public static void registerReloadListener(AddClientReloadListenersEvent event) {
        // Runs on every client resource reload, so previews and MCA texture caches are rebuilt
        // from the reloaded resources.
        event.addListener(Identifier.fromNamespaceAndPath("mca_ev_compat", "preview_cache"),
                (ResourceManagerReloadListener) resourceManager -> McaClientVillagerRenderer.clearCaches());
    }

    public static void clientSetup(FMLClientSetupEvent event) {
        // When a mod with id "configured" is loaded, no factory is registered here and the config
        // screen is left to that mod.
        if (ModList.get().isLoaded("configured")) {
            McaEvCompat.LOGGER.info("Configured detected; leaving MCA Easy Villagers config screen registration to Configured");
            return;
        }

        // If this mod's own container is not found, nothing is registered and nothing is logged.
        ModList.get().getModContainerById("mca_ev_compat").ifPresent(container -> {
            container.registerExtensionPoint(
                    IConfigScreenFactory.class,
                    (ignoredMinecraft, parent) -> new ConfigurationScreen(container, parent)
            );
            McaEvCompat.LOGGER.info("Registered NeoForge's generic MCA Easy Villagers config screen");
        });
    }
}
