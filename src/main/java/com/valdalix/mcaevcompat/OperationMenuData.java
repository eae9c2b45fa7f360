/*
 * Carries a block's operation status through three integer menu data slots: the reason ordinal,
 * the progress and the stage ordinal. On the server, reading slot 0 pulls the current status from
 * the block entity, passes it through a throttle and refreshes all three values, so slots 1 and 2
 * only report what the last slot 0 read stored. On the client, set fills the array, and
 * mcaEvCompat$operationStatus rebuilds the status from it.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;

import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class OperationMenuData implements OperationStatusSource {
    /**
     * Starts as reason and stage ordinal 0 with progress -1 until the first server read.
     */
    private final int[] values = {0, -1, 0};
    private final OperationStatusThrottle throttle = new OperationStatusThrottle();
    private final ContainerLevelAccess access;

    public OperationMenuData(ContainerLevelAccess access) {
        this.access = access;
    }

    public DataSlot slot(int index) {
        return new DataSlot() {
            @Override
            public int get() {
                if (index == 0) {
                    access.execute((level, pos) -> {
                        // On the client side, or when the chunk is unloaded, the last stored
                        // values stay in place.
                        if (level.isClientSide() || !level.hasChunkAt(pos)) {
                            return;
                        }

                        BlockEntity blockEntity = level.getBlockEntity(pos);
                        var status = blockEntity instanceof OperationStatusSource source
                            ? source.mcaEvCompat$operationStatus()
                            : OperationStatus.NONE;
                        var throttled = throttle.update(status, level.getGameTime());
                        values[0] = throttled.reason().ordinal();
                        values[1] = throttled.progress();
                        values[2] = throttled.stage().ordinal();
                    });
                }
                return values[index];
            }

            @Override
            public void set(int value) {
                values[index] = value;
            }
        };
    }

    @Override
    public OperationStatus mcaEvCompat$operationStatus() {
        int reason = values[0];
        int stage = values[2];
        // Out-of-range ordinals, such as values not yet synced, decode as NONE instead of
        // throwing.
        if (reason < 0 || reason >= OperationStatus.Reason.values().length
            || stage < 0 || stage >= OperationStatus.Stage.values().length) {
            return OperationStatus.NONE;
        }
        return new OperationStatus(
            OperationStatus.Reason.values()[reason],
            values[1],
            OperationStatus.Stage.values()[stage]
        );
    }
}
