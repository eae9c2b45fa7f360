package com.valdalix.mcaevcompat;

/**
 * Added onto the incubator block entity, which is why the names carry the prefix.
 */
public interface IncubatorFastTickSource {
    void mcaEvCompat$rememberValidatedIncubator();

    /**
     * Advances the validated process stack by the given ticks and returns the ticks still
     * remaining, or -1 when the stack was not validated or has no countdown.
     */
    int mcaEvCompat$advanceValidatedIncubator(int ticks);
}
