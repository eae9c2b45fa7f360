// Stand-in for Minecraft's BlockHitResult: only what mca_ev_compat calls.
package net.minecraft.world.phys;

/** Where a player's click met a block; the blocks here do not read it. */
public class BlockHitResult {
}
