package com.valdalix.mcaevcompat.client;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mca_ev_compat", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CompatClientCacheEvents {
    private CompatClientCacheEvents() {
    }

    /**
     * Dropping renderer caches on logout keeps state from one world or server out of the next
     * session.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        McaClientVillagerRenderer.clearCaches();
    }

    /**
     * Reload listeners are registered on the mod bus, so this nested class subscribes separately
     * from the Forge-bus logout handler.
     */
    @Mod.EventBusSubscriber(modid = "mca_ev_compat", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        private Reload() {
        }

        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            // Every resource reload also clears the caches so they are rebuilt against the
            // reloaded resources.
            event.registerReloadListener((ResourceManagerReloadListener) resources -> McaClientVillagerRenderer.clearCaches());
        }
    }
}
