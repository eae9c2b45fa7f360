// Stand-in for Minecraft's GuiGraphicsExtractor: only what mca_ev_compat calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** GUI drawing: it draws nothing and records the calls, for a test to read. */
public class GuiGraphicsExtractor {
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final List<Fill> fills = new ArrayList<>();
    private List<Component> tooltip = List.of();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1, y1, x2, y2, color));
    }

    public void blit(String pipeline, net.minecraft.resources.Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltip = List.copyOf(lines);
    }

    public List<Fill> getFills() {
        return fills;
    }

    public List<Component> getTooltip() {
        return tooltip;
    }
}
