// Stand-in for Minecraft's SoundSource: only what mca_ev_compat calls.
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL, BLOCKS
}
