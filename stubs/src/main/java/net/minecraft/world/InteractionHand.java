// Stand-in for Minecraft's InteractionHand: only what mca_ev_compat calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
