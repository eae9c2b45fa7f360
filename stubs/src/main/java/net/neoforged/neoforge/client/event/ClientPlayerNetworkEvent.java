// Stand-in for NeoForge's ClientPlayerNetworkEvent: only what mca_ev_compat calls.
package net.neoforged.neoforge.client.event;

public abstract class ClientPlayerNetworkEvent extends net.neoforged.bus.api.Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
