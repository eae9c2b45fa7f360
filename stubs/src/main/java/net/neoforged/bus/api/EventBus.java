// Stand-in for NeoForge's EventBus: only what mca_ev_compat calls.
package net.neoforged.bus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Dispatches by the listener's declared parameter type: the type given, or the one its cast accepts. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener));
    }

    public int listenerCount() {
        return listeners.size();
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            if (listener.type() != null) {
                if (listener.type().isInstance(event)) {
                    listener.consumer().accept(event);
                }
                continue;
            }
            // Untyped listeners are matched by trying them here; NeoForge resolves the event type
            // at registration.
            try {
                listener.consumer().accept(event);
            } catch (ClassCastException otherType) {
                // A method-reference listener casts its argument in its own hidden frame: a cast
                // failing right above this frame means the event is of another type.
                StackTraceElement[] trace = otherType.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw otherType;
                }
            }
        }
        return event;
    }
}
