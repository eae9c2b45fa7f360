// Stand-in for Minecraft's RecordCodecBuilder: only what mca_ev_compat calls.
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.nbt.CompoundTag;

/** Builds a codec for a record of two fields, the shape mca_ev_compat declares. */
public final class RecordCodecBuilder {
    private RecordCodecBuilder() {
    }

    public record Field<O, F>(MapCodec<F> codec, Function<O, F> getter) {
    }

    public static final class Instance<O> {
        /**
         * Only two fields can be grouped in this stub, while DataFixerUpper's Instance.group takes
         * up to sixteen.
         */
        public <F1, F2> Group2<O, F1, F2> group(Field<O, F1> first, Field<O, F2> second) {
            return new Group2<>(first, second);
        }
    }

    public record Group2<O, F1, F2>(Field<O, F1> first, Field<O, F2> second) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new MapCodec<O>() {
                @Override
                public void writeInto(CompoundTag tag, O value) {
                    first.codec().writeInto(tag, first.getter().apply(value));
                    second.codec().writeInto(tag, second.getter().apply(value));
                }

                @Override
                public O readFrom(CompoundTag tag) {
                    return constructor.apply(first.codec().readFrom(tag), second.codec().readFrom(tag));
                }
            }.codec();
        }
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }
}
