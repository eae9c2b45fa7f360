/*
 * Non-instantiable class that declares no members besides its constructor.
 */
package com.valdalix.mcaevcompat.client;

public final class EasyVillagersRenderRedirects {
    private EasyVillagersRenderRedirects() {
    }

}
