// Stand-in for Minecraft's Blocks: only what mca_ev_compat calls.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(true);
    public static final Block STONE = new Block();
    public static final DispenserBlock DISPENSER = new DispenserBlock();

    private Blocks() {
    }
}
