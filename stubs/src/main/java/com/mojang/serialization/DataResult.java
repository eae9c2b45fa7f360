// Stand-in for Minecraft's DataResult: only what mca_ev_compat calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    /**
     * The error message is kept but never readable here, unlike the real DataResult.
     */
    public Optional<R> result() {
        return Optional.ofNullable(result);
    }
}
