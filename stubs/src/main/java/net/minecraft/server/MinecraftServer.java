// Stand-in for Minecraft's MinecraftServer: only what mca_ev_compat calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

/** The server: its levels. */
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    public ServerLevel createLevel() {
        ServerLevel level = new ServerLevel(this);
        levels.add(level);
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }
}
