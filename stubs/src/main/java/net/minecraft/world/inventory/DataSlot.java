// Stand-in for Minecraft's DataSlot: only what mca_ev_compat calls.
package net.minecraft.world.inventory;

/** One int of a menu kept in step between the server and the client. */
public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);
}
