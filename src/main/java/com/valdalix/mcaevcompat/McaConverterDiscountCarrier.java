package com.valdalix.mcaevcompat;

/**
 * Gives access to a stored converter discount level.
 */
public interface McaConverterDiscountCarrier {
    /**
     * Level 0 means no converter discount is stored.
     */
    int mcaEvCompat$getConverterDiscountLevel();

    void mcaEvCompat$setConverterDiscountLevel(int level);
}
