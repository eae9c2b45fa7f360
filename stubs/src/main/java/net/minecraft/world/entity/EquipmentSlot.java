// Stand-in for Minecraft's EquipmentSlot: only what mca_ev_compat calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
