// Stand-in for Minecraft's MapCodec: only what mca_ev_compat calls.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** A codec whose value is written as fields of an enclosing compound tag. */
public abstract class MapCodec<A> {
    /**
     * Compound tags only, unlike the real MapCodec, which targets any DynamicOps.
     */
    public abstract void writeInto(CompoundTag tag, A value);

    /** Throws when a field is missing or invalid. */
    public abstract A readFrom(CompoundTag tag);

    public <O> com.mojang.serialization.codecs.RecordCodecBuilder.Field<O, A> forGetter(Function<O, A> getter) {
        return new com.mojang.serialization.codecs.RecordCodecBuilder.Field<>(this, getter);
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            CompoundTag tag = new CompoundTag();
            writeInto(tag, value);
            return tag;
        }, tag -> {
            if (!(tag instanceof CompoundTag compound)) {
                throw new IllegalArgumentException("Not a compound: " + tag);
            }
            return readFrom(compound);
        });
    }
}
