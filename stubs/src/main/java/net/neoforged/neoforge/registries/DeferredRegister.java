// Stand-in for NeoForge's DeferredRegister: only what mca_ev_compat calls.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

/** Entries of one mod for one registry, created when that registry's RegisterEvent is posted. */
public class DeferredRegister<R> {
    private final Registry<R> registry;
    private final String namespace;
    private final Map<DeferredHolder<R, ?>, Supplier<? extends R>> entries = new LinkedHashMap<>();
    private boolean registeredOnBus;

    protected DeferredRegister(Registry<R> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <R> DeferredRegister<R> create(Registry<R> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    /**
     * NeoForge's DeferredRegister throws on a repeated name and on entries added after its
     * RegisterEvent; here both are accepted. A repeated name is skipped because its id is already
     * bound, so its supplier never runs.
     */
    public <T extends R> DeferredHolder<R, T> register(String name, Supplier<? extends T> supplier) {
        DeferredHolder<R, T> holder = new DeferredHolder<>(registry, Identifier.fromNamespaceAndPath(namespace, name));
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        if (registeredOnBus) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        registeredOnBus = true;
        bus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistry() == registry) {
                entries.forEach((holder, supplier) -> {
                    if (!holder.isBound()) {
                        registry.register(holder.getId(), supplier.get());
                    }
                });
            }
        });
    }
}
