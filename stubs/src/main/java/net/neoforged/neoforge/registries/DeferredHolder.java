// Stand-in for NeoForge's DeferredHolder: only what mca_ev_compat calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/** A registry entry known by id before it exists; reading it before the registries are filled fails. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final Registry<R> registry;
    private final Identifier id;

    DeferredHolder(Registry<R> registry, Identifier id) {
        this.registry = registry;
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    public boolean isBound() {
        return registry.containsKey(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        R value = registry.getValue(id);
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + id);
        }
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }
}
