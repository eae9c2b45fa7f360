// Stand-in for NeoForge's Event: only what mca_ev_compat calls.
package net.neoforged.bus.api;

public abstract class Event {
}
