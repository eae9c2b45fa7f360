/*
 * Lets other code inspect a stored villager item and add extra tooltip lines. inspect works on a
 * copy of the stack and returns empty unless CompatLogic accepts the stack and yields stored MCA
 * data. register keeps contributors by id in insertion order, and appendDetails runs them in that
 * order. Both methods are synchronized on the class.
 */
package com.valdalix.mcaevcompat.api;

import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.McaEvCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Shared query helpers for third-party tooltip providers.
 */
public final class StoredVillagerInfoApi {
    /**
     * Registering an id that already exists replaces its contributor but keeps its original
     * position in the run order.
     */
    private static final Map<String, BiConsumer<ItemStack, List<Component>>> CONTRIBUTORS = new LinkedHashMap<>();
    /**
     * Ids whose contributor has already thrown, so each id's failure is logged only once.
     */
    private static final Set<String> REPORTED_FAILURES = new HashSet<>();

    private StoredVillagerInfoApi() {
    }

    public static Optional<StoredVillagerInfo> inspect(ItemStack stack) {
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        ItemStack view = stack.copy();
        if (!CompatLogic.shouldHandleStack(view)) {
            return Optional.empty();
        }
        CompoundTag data = CompatLogic.copyStoredMcaVillagerData(view);
        return data == null ? Optional.empty() : Optional.of(StoredVillagerInfo.fromSnapshot(data));
    }

    /**
     * Registers a tooltip contributor. Each contributor's output is limited to eight non-null lines.
     */
    public static synchronized void register(String id, BiConsumer<ItemStack, List<Component>> contributor) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Contributor id is required");
        }
        CONTRIBUTORS.put(id, Objects.requireNonNull(contributor));
    }

    public static synchronized void appendDetails(ItemStack stack, List<Component> target) {
        CONTRIBUTORS.forEach((id, contributor) -> {
            try {
                List<Component> details = new ArrayList<>();
                // Each contributor gets its own stack copy and a fresh list, so one that throws
                // midway adds none of its lines. Nulls are dropped before the limit applies, so 10
                // lines with 2 nulls yield 8.
                contributor.accept(stack.copy(), details);
                target.addAll(details.stream().filter(Objects::nonNull).limit(8).toList());
            } catch (RuntimeException | LinkageError error) {
                if (REPORTED_FAILURES.add(id)) {
                    McaEvCompat.LOGGER.warn("Stored villager tooltip provider {} failed", id, error);
                }
            }
        });
    }
}
