// Stand-in for Minecraft's EntitySpawnReason: only what mca_ev_compat calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD, CONVERSION, SPAWN_ITEM_USE, DISPENSER, BREEDING, COMMAND
}
