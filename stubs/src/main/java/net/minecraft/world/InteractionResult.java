// Stand-in for Minecraft's InteractionResult: only what mca_ev_compat calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;
}
