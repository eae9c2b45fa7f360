/*
 * Null-safe NBT lookups: a typed presence check in which the sentinel TAG_ANY_NUMERIC accepts any
 * numeric tag, plus UUID reads and writes through the UUIDUtil codec.
 */
package com.valdalix.mcaevcompat;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

public final class NbtCompat {
    public static final int TAG_ANY_NUMERIC = 99;

    private NbtCompat() {
    }

    public static boolean contains(CompoundTag tag, String key, int expectedType) {
        if (tag == null) {
            return false;
        }

        Tag value = tag.get(key);
        // Any other expected type needs an exact tag id match, and a missing key never matches.
        return expectedType == TAG_ANY_NUMERIC ? value instanceof NumericTag : value != null && value.getId() == expectedType;
    }

    public static boolean hasUuid(CompoundTag tag, String key) {
        return tag != null && tag.read(key, UUIDUtil.CODEC).isPresent();
    }

    public static UUID getUuid(CompoundTag tag, String key) {
        // Throws IllegalArgumentException when the key is absent or does not decode as a UUID, so
        // callers test hasUuid first.
        return tag.read(key, UUIDUtil.CODEC).orElseThrow(() -> new IllegalArgumentException("Missing or invalid UUID NBT field: " + key));
    }

    public static void putUuid(CompoundTag tag, String key, UUID value) {
        tag.store(key, UUIDUtil.CODEC, value);
    }
}
