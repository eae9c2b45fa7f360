// Stand-in for Easy Villagers's SyncableTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity whose state is sent to clients on sync(). */
public class SyncableTileentity extends BlockEntity {
    private int syncs;

    public SyncableTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void sync() {
        syncs++;
    }

    public int getSyncCount() {
        return syncs;
    }
}
