/*
 * Immutable status for a machine operation, with null reason or stage replaced by NONE. Progress
 * is a percentage where -1 means no progress to show.
 */
package com.valdalix.mcaevcompat.api;

/**
 * Normalized display state for a machine operation: why it is (or is not) running, its progress and its stage.
 */
public record OperationStatus(Reason reason, int progress, Stage stage) {
    public static final OperationStatus NONE = of(Reason.NONE);

    public enum Reason {
        NONE,
        READY,
        PROCESSING,
        MISSING_INPUT,
        MISSING_MATERIALS,
        OUTPUT_FULL,
        INFERTILE,
        MIXED_PARENTS,
        INVALID_SNAPSHOT,
        DISABLED
    }

    public enum Stage {
        NONE,
        BREEDING,
        ZOMBIFYING,
        CURING,
        GROWING,
        COMPLETE
    }

    public OperationStatus {
        reason = reason == null ? Reason.NONE : reason;
        stage = stage == null ? Stage.NONE : stage;
        // Clamps progress into -1..100, so 150 becomes 100 and -7 becomes -1.
        progress = Math.max(-1, Math.min(100, progress));
    }

    public static OperationStatus of(Reason reason) {
        return new OperationStatus(reason, -1, Stage.NONE);
    }

    public static int percentage(long completed, long total) {
        // Works in doubles so large counts cannot overflow. For example, 3 of 8 gives 37.5, which
        // truncates to 37, and a total of zero or less gives -1.
        return total <= 0L ? -1 : (int) Math.max(0D, Math.min(100D, 100D * completed / total));
    }
}
