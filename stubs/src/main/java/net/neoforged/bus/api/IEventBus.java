// Stand-in for NeoForge's IEventBus: only what mca_ev_compat calls.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers a listener for the event type its parameter names. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Calls every listener for this event's type and returns the event. */
    <T extends Event> T post(T event);
}
