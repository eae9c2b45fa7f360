// Stand-in for NeoForge's ModList: only what mca_ev_compat calls.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The mods the host carries. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    /**
     * Starts empty and only add fills it, whereas NeoForge's loader fills it with every loaded
     * mod.
     */
    public static ModList get() {
        return INSTANCE;
    }

    public ModContainer add(ModContainer container) {
        mods.put(container.getModId(), container);
        return container;
    }

    public void remove(String modId) {
        mods.remove(modId);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
