// Stand-in for Minecraft's EntitySpawnReason: only what mca_ev_compat calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD, CONVERSION, BREEDING, COMMAND
}
