// Stand-in for NeoForge's ResourceHandler: only what mca_ev_compat calls.
package net.neoforged.neoforge.transfer;

/** Slots of resources that automation (hoppers, pipes) may read, insert into and extract from. */
public interface ResourceHandler<T> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Puts up to amount of the resource into the slot and returns how much went in. */
    int insert(int index, T resource, int amount);

    /** Takes up to amount of the resource out of the slot and returns how much came out. */
    int extract(int index, T resource, int amount);
}
