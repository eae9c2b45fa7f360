// Stand-in for NeoForge's ResourceHandler: only what mca_ev_compat calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Slots of resources that automation (hoppers, pipes) may read, insert into and extract from, inside a transaction. */
public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Puts up to amount of the resource into the slot and returns how much went in; undone if the transaction is aborted. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Takes up to amount of the resource out of the slot and returns how much came out; undone if the transaction is aborted. */
    int extract(int index, T resource, int amount, TransactionContext transaction);
}
