/*
 * Caches one preview value per owner object and integer variant, and rebuilds it only when the
 * state read from a supplier changes. Each get first runs a periodic sweep, then reads the entry's
 * state at most once per tick and compares it with a stored copy. The factory runs only when the
 * state, or its optional visual key, differs. Owners are weak keys, so an owner the program no
 * longer references can be collected along with its entries. The sweep removes entries left unseen
 * for more than STALE_TICKS. Ticks come from the caller and are expected to rise.
 */
package com.valdalix.mcaevcompat.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Client-side off-screen preview cache. Entries are checked at most once per
 * tick. Entries that have not been observed for a short period are retired.
 */
public final class PreviewCache<S, V> {
    /**
     * Longest time an entry may go unseen before a sweep removes it.
     */
    private static final long STALE_TICKS = 100L;
    /**
     * Minimum gap between sweeps; also the retry delay after a null value was created.
     */
    private static final long SWEEP_TICKS = 20L;

    /**
     * Owner to variant to entry.
     */
    private final Map<Object, Map<Integer, Entry<S, V>>> owners = new WeakHashMap<>();
    private final BiPredicate<S, S> sameState;
    private final UnaryOperator<S> copyState;
    /**
     * When two prepared states map to equal keys, the existing value is kept even though the state
     * changed.
     */
    private final Function<S, ?> visualKey;
    /**
     * MIN_VALUE marks that no sweep has run, which forces one on the first call.
     */
    private long lastSweep = Long.MIN_VALUE;

    public PreviewCache(BiPredicate<S, S> sameState, UnaryOperator<S> copyState) {
        this(sameState, copyState, null);
    }

    public PreviewCache(BiPredicate<S, S> sameState, UnaryOperator<S> copyState,
            Function<S, ?> visualKey) {
        this.sameState = sameState;
        this.copyState = copyState;
        this.visualKey = visualKey;
    }

    public V get(Object owner, int variant, long tick, Supplier<S> source, Function<S, V> create) {
        return get(owner, variant, tick, source, null, create);
    }

    public V get(Object owner, int variant, long tick, Supplier<S> source, UnaryOperator<S> prepare,
            Function<S, V> create) {
        // With the last sweep at tick 40, a call at tick 60 sweeps and a call at 59 does not.
        if (lastSweep == Long.MIN_VALUE || tick < lastSweep || tick - lastSweep >= SWEEP_TICKS) {
            // Drop entries not seen within the stale window (or seen "in the future"
            // after a tick reset), and owners left without any entries.
            owners.values().removeIf(variants -> {
                variants.values().removeIf(entry -> tick < entry.lastSeen || tick - entry.lastSeen > STALE_TICKS);
                return variants.isEmpty();
            });
            lastSweep = tick;
        }
        Entry<S, V> entry = owners.computeIfAbsent(owner, ignored -> new HashMap<>())
                .computeIfAbsent(variant, ignored -> new Entry<>());
        entry.lastSeen = tick;
        // Repeated calls in the same tick return the cached value without reading the source.
        if (entry.initialized && entry.checked == tick) return entry.value;

        S state = source.get();
        entry.checked = tick;
        boolean unchanged = entry.initialized && sameState.test(entry.snapshot, state);
        // A null value with unchanged state is retried only after SWEEP_TICKS. A null created at
        // tick 100 is returned through tick 119, and tick 120 rebuilds.
        if (unchanged && (entry.value != null || (tick >= entry.attempted && tick - entry.attempted < SWEEP_TICKS))) {
            return entry.value;
        }
        // prepare works on a copy, so it can change that copy without touching the source state.
        S prepared = prepare == null ? state : prepare.apply(copyState.apply(state));
        Object nextVisualKey = visualKey == null ? null : visualKey.apply(prepared);
        if (entry.initialized && entry.value != null && visualKey != null
                && Objects.equals(entry.visualKey, nextVisualKey)) {
            // The visual result is unchanged, so the value is kept and only the snapshot moves
            // forward. The next comparison then uses the new state.
            entry.snapshot = copyState.apply(state);
            return entry.value;
        }
        S snapshot = copyState.apply(state);
        // The factory gets its own copy of the prepared state, separate from the stored snapshot.
        V value = create.apply(copyState.apply(prepared));
        entry.visualKey = nextVisualKey;
        entry.snapshot = snapshot;
        entry.value = value;
        entry.attempted = tick;
        entry.initialized = true;
        return value;
    }

    /**
     * Discards every cached preview and resets the sweep timer.
     */
    public void clear() {
        owners.clear();
        lastSweep = Long.MIN_VALUE;
    }

    int ownerCount() {
        return owners.size();
    }

    /**
     * checked is the tick of the last source read, attempted the tick of the last creation, and
     * lastSeen the tick of the last get.
     */
    private static final class Entry<S, V> {
        S snapshot;
        Object visualKey;
        V value;
        long checked;
        long attempted;
        long lastSeen;
        boolean initialized;
    }
}
