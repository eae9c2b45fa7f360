// Stand-in for Minecraft's ByteTag: only what mca_ev_compat calls.
package net.minecraft.nbt;

/**
 * Compared by identity here; Minecraft's byte tags compare by value.
 */
public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }
}
