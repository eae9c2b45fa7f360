// Stand-in for NeoForge's Resource: only what mca_ev_compat calls.
package net.neoforged.neoforge.transfer.resource;

/** A kind of thing a resource handler moves, such as an item with its components. */
public interface Resource {
}
