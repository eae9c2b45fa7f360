// Stand-in for NeoForge's IPayloadContext: only what mca_ev_compat calls.
package net.neoforged.neoforge.network.handling;

/**
 * Empty here; NeoForge's context offers the player and enqueueWork.
 */
public interface IPayloadContext {
}
