package com.valdalix.mcaevcompat.client;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "mca_ev_compat", value = Dist.CLIENT)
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
     * Reload listeners are registered on the mod bus, where the loader routes this nested class's
     * listener by its event type, apart from the game-bus logout handler.
     */
    @EventBusSubscriber(modid = "mca_ev_compat", value = Dist.CLIENT)
    public static final class Reload {
        private Reload() {
        }

        @SubscribeEvent
        public static void register(AddClientReloadListenersEvent event) {
            // Every resource reload also clears the caches so they are rebuilt against the
            // reloaded resources.
            event.addListener(Identifier.fromNamespaceAndPath("mca_ev_compat", "client_cache"),
                    (ResourceManagerReloadListener) resources -> McaClientVillagerRenderer.clearCaches());
        }
    }
}
