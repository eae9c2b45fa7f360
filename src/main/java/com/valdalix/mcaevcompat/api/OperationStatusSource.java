package com.valdalix.mcaevcompat.api;

/**
 * Implemented by objects that can report their current operation status.
 */
public interface OperationStatusSource {
    /**
     * Returns the status this object currently reports.
     */
    OperationStatus mcaEvCompat$operationStatus();
}
