// Stand-in for Minecraft's BlockEntity: only what mca_ev_compat calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockPos pos;
    private Level level;

    protected BlockEntity(BlockPos pos, BlockState blockState) {
        // The block state is dropped here, unlike Minecraft, which keeps it for getBlockState.
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Block entities stay in the host's levels once placed. */
    public boolean isRemoved() {
        // Always false here; Minecraft reports true once the block entity is removed from its
        // level.
        return false;
    }

    /** Marks the block entity to be saved with its chunk. */
    public void setChanged() {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        return output.buildResult();
    }

    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }
}
