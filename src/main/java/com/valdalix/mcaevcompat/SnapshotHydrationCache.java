package com.valdalix.mcaevcompat;

import java.util.function.BiPredicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Caches a value keyed by a copied snapshot of live state. Snapshots are only copied after a
 * value is committed.
 */
public final class SnapshotHydrationCache<S, V> {
    private final BiPredicate<S, S> same;
    private final UnaryOperator<S> copy;
    private S snapshot;
    private V value;

    public SnapshotHydrationCache(BiPredicate<S, S> same, UnaryOperator<S> copy) {
        this.same = same;
        this.copy = copy;
    }

    /**
     * A cache hit needs both a committed value and a matching snapshot; a miss drops the old entry
     * but does not store the new result, which only committed does.
     */
    public V get(S state, Supplier<V> create) {
        if (value != null && same.test(snapshot, state)) {
            return value;
        }
        clear();
        return create.get();
    }

    public void committed(S state, V result) {
        // Copying keeps later mutation of the live state from silently changing the cache key.
        snapshot = copy.apply(state);
        value = result;
    }

    public void clear() {
        snapshot = null;
        value = null;
    }
}
