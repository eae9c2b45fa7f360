// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only what mca_ev_compat calls.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final List<PayloadRegistrar.Registration> registrations = new ArrayList<>();

    /**
     * Here the argument becomes the namespace and the version is fixed at "1"; NeoForge's
     * registrar takes the version as its argument.
     */
    public PayloadRegistrar registrar(String namespace) {
        return new PayloadRegistrar(namespace, "1", registrations);
    }

    public List<PayloadRegistrar.Registration> getRegistrations() {
        return registrations;
    }
}
