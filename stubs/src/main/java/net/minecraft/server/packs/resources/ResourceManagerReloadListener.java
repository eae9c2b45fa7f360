// Stand-in for Minecraft's ResourceManagerReloadListener: only what mca_ev_compat calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
