// Stand-in for NeoForge's IModBusEvent: only what mca_ev_compat calls.
package net.neoforged.fml.event;

/** Marks an event posted on a mod's own bus; the loader routes subscribers of it there. */
public interface IModBusEvent {
}
