// Stand-in for Minecraft's ContainerLevelAccess: only what mca_ev_compat calls.
package net.minecraft.world.inventory;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = (action) -> {
    };

    /**
     * The game's interface also has evaluate, which returns a result.
     */
    void execute(BiConsumer<Level, BlockPos> action);

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return action -> action.accept(level, pos);
    }
}
