// Stand-in for Easy Villagers's FarmerTileentity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks.tileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class FarmerTileentity extends VillagerTileentity {
    public FarmerTileentity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
