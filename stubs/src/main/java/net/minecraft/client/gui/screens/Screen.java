// Stand-in for Minecraft's Screen: only what mca_ev_compat calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.Font;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected final Font font = Minecraft.getInstance().font;

    protected Screen(Component title) {
        this.title = title;
    }
}
