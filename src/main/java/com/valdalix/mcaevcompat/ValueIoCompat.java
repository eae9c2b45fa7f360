/*
 * Converts entities and item stacks to and from compound tags through the value input/output API.
 * Registry context is supplied for lookups, and problems go to a discarding reporter, so decode
 * errors surface only as missing data or an empty stack.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public final class ValueIoCompat {
    private ValueIoCompat() {
    }

    /**
     * Saved without the entity id, so the tag carries no type and is meant to be loaded back into
     * an existing entity with loadEntity.
     */
    public static CompoundTag saveEntity(Entity entity, HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        entity.saveWithoutId(output);
        return output.buildResult();
    }

    public static void loadEntity(Entity entity, CompoundTag tag, HolderLookup.Provider registries) {
        // The tag is copied so loading cannot alter the caller's tag.
        entity.load(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag.copy()));
    }

    /**
     * An empty stack becomes an empty tag, which loadItemStack maps back to ItemStack.EMPTY, so
     * the round trip holds.
     */
    public static CompoundTag saveItemStack(ItemStack stack, HolderLookup.Provider registries) {
        if (stack == null || stack.isEmpty()) {
            return new CompoundTag();
        }
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.store(ItemStack.MAP_CODEC, stack);
        return output.buildResult();
    }

    /**
     * Returns ItemStack.EMPTY for a null or empty tag or when decoding fails.
     */
    public static ItemStack loadItemStack(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag == null || tag.isEmpty()) {
            return ItemStack.EMPTY;
        }
        return TagValueInput.create(ProblemReporter.DISCARDING, registries, tag)
                .read(ItemStack.MAP_CODEC)
                .orElse(ItemStack.EMPTY);
    }
}
