/*
 * Starts the mod through StartHost with the client distribution chosen and checks the printed
 * registration lines for client-only registrations on top of the shared ones.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.host.StartHost;

class StartClientTest {
    @Test
    void clientStartAlsoRegistersScreenReloadListenerConfigScreenAndGameListeners() throws Exception {
        // The distribution is chosen through a JVM-wide system property set before start, and it
        // stays set afterwards.
        System.setProperty("standin.dist", "client");
        List<String> lines = StartHost.start().lines();
        // containsAll allows other lines and any order, unlike the exact list in the server test.
        assertTrue(lines.containsAll(List.of(
                "dist: CLIENT",
                "data_component_type: mca_ev_compat:villager_metadata",
                "payload: mca_ev_compat:menu_protocol version 3.1.0 play_to_client",
                "menu screen: mca_ev_compat:mca_inventory_viewer",
                "reload listener: mca_ev_compat:preview_cache",
                "reload listener: mca_ev_compat:client_cache",
                "config screen: true",
                "game bus listeners: 4")), lines::toString);
    }
}
