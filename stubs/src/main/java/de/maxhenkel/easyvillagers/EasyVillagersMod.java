// Stand-in for Easy Villagers's EasyVillagersMod: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers;

import net.neoforged.neoforge.common.ModConfigSpec;

public class EasyVillagersMod {
    public static final ClientConfig CLIENT_CONFIG = new ClientConfig(new ModConfigSpec.Builder());
    public static final ServerConfig SERVER_CONFIG = new ServerConfig(new ModConfigSpec.Builder());

    public static final class ClientConfig {
        public final ModConfigSpec.BooleanValue enableRightClickPickup;

        ClientConfig(ModConfigSpec.Builder builder) {
            enableRightClickPickup = builder.define("enable_right_click_pickup", true);
        }
    }

    public static final class ServerConfig {
        public final ModConfigSpec.IntValue incubatorSpeed;

        ServerConfig(ModConfigSpec.Builder builder) {
            incubatorSpeed = builder.defineInRange("incubator_speed", 2, 1, 1024);
        }
    }
}
