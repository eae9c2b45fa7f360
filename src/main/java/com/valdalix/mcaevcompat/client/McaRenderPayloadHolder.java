/*
 * Lets an object hold and replace one attached McaRenderPayload.
 */
package com.valdalix.mcaevcompat.client;

public interface McaRenderPayloadHolder {
    McaRenderPayload mcaEvCompat$getPayload();
    void mcaEvCompat$setPayload(McaRenderPayload payload);
}
