/*
 * Memoizes one merge: when the current value still equals the last output and the update equals
 * the last input, merge returns current without running the merger.
 */
package com.valdalix.mcaevcompat;

import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.UnaryOperator;

public final class SnapshotMergeCache<S> {
    private final BiPredicate<S, S> same;
    private final UnaryOperator<S> copy;
    private S input;
    private S output;
    private boolean initialized;

    public SnapshotMergeCache(BiPredicate<S, S> same, UnaryOperator<S> copy) {
        this.same = same;
        this.copy = copy;
    }

    public S merge(S current, S update, BiFunction<S, S, S> merger) {
        if (initialized && same.test(current, output) && same.test(update, input)) {
            return current;
        }

        // The update is copied before merging, so a merger that mutates it cannot corrupt the
        // cached input.
        S nextInput = copy.apply(update);
        S merged = merger.apply(current, update);
        input = nextInput;
        output = copy.apply(merged);
        initialized = true;
        return merged;
    }
}
