// Stand-in for NeoForge's TransactionContext: only what mca_ev_compat calls.
package net.neoforged.neoforge.transfer.transaction;

/** The open transaction a caller hands to a resource handler's changes. */
public interface TransactionContext {
}
