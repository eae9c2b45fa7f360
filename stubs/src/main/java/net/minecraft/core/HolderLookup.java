// Stand-in for Minecraft's HolderLookup: only what mca_ev_compat calls.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a save or load may look into; the built-in ones are global here. */
    interface Provider {
        Provider BUILT_IN = new Provider() {
        };
    }
}
