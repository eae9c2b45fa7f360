package com.valdalix.mcaevcompat;

/**
 * Added onto the incubator block entity, which is why the names carry the prefix.
 */
public interface IncubatorFastTickSource {
    void mcaEvCompat$rememberValidatedIncubator();

    /**
     * Returns how many ticks were used, at most maximumTicks.
     */
    int mcaEvCompat$advanceValidatedIncubator(int maximumTicks);
}
