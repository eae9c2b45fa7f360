// Stand-in for NeoForge's ResourceHandler: only what mca_ev_compat calls.
package net.neoforged.neoforge.transfer;

public interface ResourceHandler<T> {
}
