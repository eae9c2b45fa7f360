// Stand-in for NeoForge's ModConfig: only what mca_ev_compat calls.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    /**
     * No SERVER or STARTUP types here, unlike NeoForge.
     */
    public enum Type {
        COMMON, CLIENT
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }
}
