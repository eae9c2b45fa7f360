// Stand-in for Minecraft's ServerPlayer: only what mca_ev_compat calls.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerPlayer(ServerLevel level) {
        super(level);
    }
}
