// Stand-in for Minecraft's ClientLevel: only what mca_ev_compat calls.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
    public ClientLevel() {
        super(true);
    }
}
