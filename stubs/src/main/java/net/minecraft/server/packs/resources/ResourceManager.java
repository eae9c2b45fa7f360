// Stand-in for Minecraft's ResourceManager: only what mca_ev_compat calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
