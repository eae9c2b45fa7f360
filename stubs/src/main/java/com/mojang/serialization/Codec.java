// Stand-in for Minecraft's Codec: only what mca_ev_compat calls.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** A two-way conversion between values and tags (the only format here). */
public interface Codec<A> {
    Codec<Integer> INT = of(IntTag::valueOf, tag -> {
        if (tag instanceof net.minecraft.nbt.NumericTag number) {
            return number.intValue();
        }
        throw new IllegalArgumentException("Not a number: " + tag);
    });
    Codec<String> STRING = of(StringTag::valueOf, tag -> {
        if (tag instanceof StringTag string) {
            return string.value();
        }
        throw new IllegalArgumentException("Not a string: " + tag);
    });

    Tag write(A value);

    /** Throws when the tag does not hold a value of this codec. */
    A readTag(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> writer, Function<Tag, A> reader) {
        return new Codec<>() {
            @Override
            public Tag write(A value) {
                return writer.apply(value);
            }

            @Override
            public A readTag(Tag tag) {
                return reader.apply(tag);
            }
        };
    }

    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success((T) write(value));
        } catch (RuntimeException error) {
            return DataResult.error(String.valueOf(error.getMessage()));
        }
    }

    /**
     * ops is ignored here too: input must already be a Tag, or the cast fails and gives an error
     * result.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(readTag((Tag) input));
        } catch (RuntimeException error) {
            return DataResult.error(String.valueOf(error.getMessage()));
        }
    }

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of(value -> write(from.apply(value)), tag -> to.apply(readTag(tag)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void writeInto(CompoundTag tag, A value) {
                tag.put(name, self.write(value));
            }

            @Override
            public A readFrom(CompoundTag tag) {
                Tag value = tag.get(name);
                if (value == null) {
                    throw new IllegalArgumentException("No key " + name);
                }
                return self.readTag(value);
            }
        };
    }
}
