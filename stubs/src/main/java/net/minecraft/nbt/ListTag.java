// Stand-in for Minecraft's ListTag: only what mca_ev_compat calls.
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
    public static final com.mojang.serialization.Codec<ListTag> CODEC = com.mojang.serialization.Codec.of(ListTag::copy, tag -> {
        if (tag instanceof ListTag list) {
            return list.copy();
        }
        throw new IllegalArgumentException("Not a list: " + tag);
    });

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) {
            copy.add(tag.copy());
        }
        return copy;
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }
}
