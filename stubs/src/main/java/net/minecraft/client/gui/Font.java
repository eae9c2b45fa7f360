// Stand-in for Minecraft's Font: only what mca_ev_compat calls.
package net.minecraft.client.gui;

public class Font {
    /**
     * Every character is six wide here; Minecraft measures each glyph.
     */
    public int width(String text) {
        return text.length() * 6;
    }

    public int width(net.minecraft.network.chat.Component text) {
        return width(text.getString());
    }
}
