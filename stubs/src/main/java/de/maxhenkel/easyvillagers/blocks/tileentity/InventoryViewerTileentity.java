// Stand-in for Easy Villagers's InventoryViewerTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class InventoryViewerTileentity extends VillagerTileentity {
    public InventoryViewerTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
