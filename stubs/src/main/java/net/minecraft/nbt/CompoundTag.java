// Stand-in for Minecraft's CompoundTag: only what mca_ev_compat calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(CompoundTag::copy, tag -> {
        if (tag instanceof CompoundTag compound) {
            return compound.copy();
        }
        throw new IllegalArgumentException("Not a compound: " + tag);
    });

    /**
     * Keys iterate in insertion order here; Minecraft's compound uses a hash map, so callers must
     * not count on that order.
     */
    private final Map<String, Tag> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value.copy()));
        return copy;
    }

    public Tag put(String key, Tag value) {
        return values.put(key, value);
    }

    public Tag get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        put(key, FloatTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof NumericTag number ? Optional.of(number.intValue()) : Optional.empty();
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        return values.get(key) instanceof NumericTag number ? number.longValue() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return values.get(key) instanceof NumericTag number ? number.floatValue() : fallback;
    }

    public Optional<Boolean> getBoolean(String key) {
        return values.get(key) instanceof NumericTag number ? Optional.of(number.intValue() != 0) : Optional.empty();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof StringTag string ? Optional.of(string.value()) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    /** The stored compound itself (edits stay in this tag), or a new detached empty one. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return values.get(key) instanceof ListTag list ? Optional.of(list) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = values.get(key);
        return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> put(key, tag));
    }

    public CompoundTag merge(CompoundTag other) {
        other.values.forEach((key, value) -> {
            if (value instanceof CompoundTag compound && values.get(key) instanceof CompoundTag mine) {
                mine.merge(compound);
            } else {
                values.put(key, value.copy());
            }
        });
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Prints the map's own form, not the SNBT text Minecraft's compound gives.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
