// Stand-in for NeoForge's ConfigurationScreen: only what mca_ev_compat calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

/** NeoForge's generic screen for a mod's configs. */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    /**
     * Adds no widgets in this stub, unlike NeoForge's screen, which lists the mod's configs.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
        this.parent = parent;
    }
}
