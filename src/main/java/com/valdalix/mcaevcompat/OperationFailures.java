/*
 * Remembers, per block object, a hash of the stored MCA data of the last failed input and output,
 * so a caller can skip retrying an identical pair. Weak keys let an entry vanish once its block
 * object is collected.
 */
package com.valdalix.mcaevcompat;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.world.item.ItemStack;

public final class OperationFailures {
    private static final Map<Object, Integer> FAILED = new WeakHashMap<>();

    public static void clear(Object block) {
        FAILED.remove(block);
    }

    public static void record(Object block, ItemStack input, ItemStack output) {
        FAILED.put(block, fingerprint(input, output));
    }

    public static boolean matches(Object block, ItemStack input, ItemStack output) {
        Integer failed = FAILED.get(block);
        return failed != null && failed == fingerprint(input, output);
    }

    /**
     * Reads from copies, so the caller's stacks are not passed to the data read.
     */
    private static int fingerprint(ItemStack input, ItemStack output) {
        return Objects.hash(
            CompatLogic.copyStoredMcaVillagerData(input.copy()),
            CompatLogic.copyStoredMcaVillagerData(output.copy())
        );
    }
}
