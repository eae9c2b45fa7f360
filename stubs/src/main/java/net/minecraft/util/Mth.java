// Stand-in for Minecraft's Mth: only what mca_ev_compat calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }
}
