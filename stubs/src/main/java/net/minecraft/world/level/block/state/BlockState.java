// Stand-in for Minecraft's BlockState: only what mca_ev_compat calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<EnumProperty<?>, Object> values;

    /**
     * A block's state starts with no properties here, so getValue throws for all, unlike
     * Minecraft's defaults such as a dispenser facing north.
     */
    public BlockState(Block block) {
        this(block, new HashMap<>());
    }

    private BlockState(Block block, Map<EnumProperty<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public <T extends Enum<T>> T getValue(EnumProperty<T> property) {
        Object value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " as it does not exist");
        }
        return property.type().cast(value);
    }

    public <T extends Enum<T>> BlockState setValue(EnumProperty<T> property, T value) {
        Map<EnumProperty<?>, Object> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public VoxelShape getShape(Level level, BlockPos pos) {
        return block.hasEmptyShape() ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }
}
