/*
 * Starts the mod through StartHost on the dedicated server side. It checks that only the data
 * component, menu, payload and two config registrations appear, with no client screens or
 * listeners.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.host.StartHost;

class StartServerTest {
    @Test
    void serverStartRegistersComponentMenuPayloadAndConfigsOnly() throws Exception {
        System.setProperty("standin.dist", "server");
        List<String> lines = StartHost.start().lines();
        // assertEquals on the whole list fixes both the order and the absence of any other line.
        assertEquals(List.of(
                "dist: DEDICATED_SERVER",
                "data_component_type: mca_ev_compat:villager_metadata",
                "menu: mca_ev_compat:mca_inventory_viewer",
                "payload: mca_ev_compat:menu_protocol version 3.1.0 play_to_client",
                "config: COMMON mca_ev_compat-common.toml",
                "config: CLIENT mca_ev_compat-client.toml"), lines);
        // After start, the inventory viewer menu entry is bound to a registered value.
        assertTrue(CompatRegistries.MCA_INVENTORY_VIEWER.isBound());
    }
}
