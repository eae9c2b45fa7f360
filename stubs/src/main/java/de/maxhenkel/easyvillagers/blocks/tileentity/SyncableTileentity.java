// Stand-in for Easy Villagers's SyncableTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity whose state is sent to clients on sync(). */
public class SyncableTileentity extends BlockEntity {
    public SyncableTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** Sends the block to the clients that see it; the host has none. */
    public void sync() {
    }
}
