/*
 * Mod entry point, run once when the mod is constructed with its event bus and container. It
 * registers the compat registries and the network payload listener, and it hooks in client-only
 * setup and optional game tests through reflection. It then registers the common and client config
 * files and logs whether both partner mods are present.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.config.ClientConfig;
import com.valdalix.mcaevcompat.config.CommonConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(McaEvCompat.MOD_ID)
public final class McaEvCompat {
    public static final String MOD_ID = "mca_ev_compat";
    /**
     * Shared logger for the whole mod, named after the mod id.
     */
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public McaEvCompat(IEventBus modEventBus, ModContainer modContainer) {
        CompatRegistries.register(modEventBus);
        // Game tests are loaded by class name only when the `mca_ev_compat.gametest` system
        // property is true. Any reflection failure stops mod construction.
        if (Boolean.getBoolean("mca_ev_compat.gametest")) {
            try {
                Class.forName("com.valdalix.mcaevcompat.gametest.EvOperationGameTests")
                    .getMethod("register", IEventBus.class)
                    .invoke(null, modEventBus);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Could not register development GameTests", error);
            }
        }
        modEventBus.addListener(CompatNetwork::register);
        // The client class is looked up by name, so its classes are only loaded on the client
        // distribution.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            registerClientOnly(modEventBus);
        }

        modContainer.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "mca_ev_compat-common.toml");
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "mca_ev_compat-client.toml");

        // These flags only drive the log messages below; nothing is registered conditionally on
        // them.
        boolean easyVillagersLoaded = ModList.get().isLoaded("easy_villagers");
        boolean mcaLoaded = ModList.get().isLoaded("mca");

        LOGGER.info(
            "MCA Reborn x Easy Villagers Compat loaded. easy_villagers={}, mca={}",
            easyVillagersLoaded,
            mcaLoaded
        );
        LOGGER.info(
            "Activated integrations: capture, item/dispenser restore, block snapshots, breeder, converter, incubator, Inventory Viewer and MCA rendering"
        );
        if (!easyVillagersLoaded || !mcaLoaded) {
            LOGGER.warn("Compatibility behavior is inactive until both Easy Villagers and MCA Reborn are loaded.");
        }
    }

    private static void registerClientOnly(IEventBus modEventBus) {
        try {
            Class<?> registration = Class.forName("com.valdalix.mcaevcompat.client.CompatClientRegistration");
            registration.getMethod("register", IEventBus.class).invoke(null, modEventBus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                "Could not initialize MCA Easy Villagers client integration",
                exception
            );
        }
    }
}
