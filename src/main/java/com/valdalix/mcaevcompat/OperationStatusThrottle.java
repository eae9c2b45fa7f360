/*
 * Rate-limits status updates: a changed reason or stage passes at once, while a change in progress
 * alone passes at most once every 20 game ticks.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.api.OperationStatus;

public final class OperationStatusThrottle {
    private OperationStatus value = OperationStatus.NONE;
    private long nextProgressTick = Long.MIN_VALUE;

    public OperationStatus update(OperationStatus candidate, long gameTime) {
        boolean identityChanged = candidate.reason() != value.reason()
            || candidate.stage() != value.stage();
        // Example: an update at tick 100 sets the next tick to 120, so a progress change at 110
        // returns the old value; a game time earlier than 100 also counts as due.
        boolean progressDue = gameTime >= nextProgressTick
            || gameTime < nextProgressTick - 20L;
        if (identityChanged || progressDue) {
            value = candidate;
            nextProgressTick = gameTime + 20L;
        }
        return value;
    }
}
