// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what mca_ev_compat calls.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** A byte buffer: what is written is read back in the same order. */
public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /**
     * Reads come from a snapshot taken at the first read, so bytes written after any read are
     * never read back, unlike Minecraft's Netty-backed buffer, whose reader and writer indexes
     * move independently.
     */
    private DataInputStream in() {
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }
        return in;
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        try {
            while ((value & ~0x7F) != 0) {
                out.writeByte(value & 0x7F | 0x80);
                value >>>= 7;
            }
            out.writeByte(value);
            return this;
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /**
     * There is no five-byte limit here, while Minecraft throws on a VarInt longer than five bytes.
     */
    public int readVarInt() {
        try {
            int value = 0;
            int shift = 0;
            byte b;
            do {
                b = in().readByte();
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
            return value;
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /**
     * Writes DataOutputStream's two-byte length and modified UTF-8, where Minecraft writes a
     * VarInt length and UTF-8 and rejects strings over 32767 characters.
     */
    public RegistryFriendlyByteBuf writeUtf(String value) {
        try {
            out.writeUTF(value);
            return this;
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public String readUtf() {
        try {
            return in().readUTF();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /**
     * Writes three VarInts, unlike Minecraft's single packed long.
     */
    public RegistryFriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeVarInt(pos.getX());
        writeVarInt(pos.getY());
        writeVarInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() {
        return new BlockPos(readVarInt(), readVarInt(), readVarInt());
    }

    public void writeNbt(Tag tag) {
        try {
            out.writeByte(tag.getId());
            if (tag instanceof CompoundTag compound) {
                writeVarInt(compound.size());
                for (String key : compound.keySet()) {
                    out.writeUTF(key);
                    writeNbt(compound.get(key));
                }
            } else if (tag instanceof ListTag list) {
                writeVarInt(list.size());
                for (Tag element : list) {
                    writeNbt(element);
                }
            } else if (tag instanceof StringTag string) {
                out.writeUTF(string.value());
            } else if (tag instanceof IntArrayTag array) {
                int[] values = array.getAsIntArray();
                writeVarInt(values.length);
                for (int value : values) {
                    out.writeInt(value);
                }
            } else {
                // Every numeric tag travels as a double, so a long above 2^53 comes back rounded,
                // unlike Minecraft's NBT, which keeps each type's own width.
                out.writeDouble(((NumericTag) tag).doubleValue());
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public Tag readNbt() {
        try {
            byte id = in().readByte();
            switch (id) {
                case Tag.TAG_COMPOUND -> {
                    CompoundTag compound = new CompoundTag();
                    int size = readVarInt();
                    for (int i = 0; i < size; i++) {
                        String key = in().readUTF();
                        compound.put(key, readNbt());
                    }
                    return compound;
                }
                case Tag.TAG_LIST -> {
                    ListTag list = new ListTag();
                    int size = readVarInt();
                    for (int i = 0; i < size; i++) {
                        list.add(readNbt());
                    }
                    return list;
                }
                case Tag.TAG_STRING -> {
                    return StringTag.valueOf(in().readUTF());
                }
                case Tag.TAG_INT_ARRAY -> {
                    int[] values = new int[readVarInt()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = in().readInt();
                    }
                    return new IntArrayTag(values);
                }
                default -> {
                    double value = in().readDouble();
                    return switch (id) {
                        case Tag.TAG_BYTE -> ByteTag.valueOf((byte) value);
                        case Tag.TAG_SHORT -> ShortTag.valueOf((short) value);
                        case Tag.TAG_INT -> IntTag.valueOf((int) value);
                        case Tag.TAG_LONG -> LongTag.valueOf((long) value);
                        case Tag.TAG_FLOAT -> FloatTag.valueOf((float) value);
                        default -> DoubleTag.valueOf(value);
                    };
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
