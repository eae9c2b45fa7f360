// Stand-in for Minecraft's NumericTag: only what mca_ev_compat calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number box();

    public int intValue() {
        return box().intValue();
    }

    public long longValue() {
        return box().longValue();
    }

    public double doubleValue() {
        return box().doubleValue();
    }

    public float floatValue() {
        return box().floatValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.getId() == getId() && tag.box().equals(box());
    }

    @Override
    public int hashCode() {
        return box().hashCode() * 31 + getId();
    }

    @Override
    public String toString() {
        // Prints the bare number, such as 5, unlike Minecraft's SNBT with a type suffix, such as
        // 5L.
        return String.valueOf(box());
    }
}
