// Stand-in for Minecraft's Block: only what mca_ev_compat calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean emptyShape;
    private final BlockState defaultState;

    public Block() {
        this(false);
    }

    public Block(boolean emptyShape) {
        this.emptyShape = emptyShape;
        this.defaultState = new BlockState(this);
    }

    public boolean hasEmptyShape() {
        return emptyShape;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
