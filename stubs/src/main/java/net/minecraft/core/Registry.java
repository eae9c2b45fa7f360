// Stand-in for Minecraft's Registry: only what mca_ev_compat calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** A registry: ids to values, each value with one holder. */
public class Registry<T> {
    private final String name;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final Map<Identifier, Holder<T>> holders = new LinkedHashMap<>();

    public Registry(String name) {
        this.name = name;
    }

    /**
     * No freezing here: ids register at any time, while Minecraft's built-in registries throw once
     * frozen after bootstrap.
     */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate " + name + " id " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        holders.put(id, () -> value);
        return value;
    }

    public T getValue(Identifier id) {
        return id == null ? null : byId.get(id);
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Optional<Holder<T>> get(Identifier id) {
        return Optional.ofNullable(holders.get(id));
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public String toString() {
        return name;
    }
}
