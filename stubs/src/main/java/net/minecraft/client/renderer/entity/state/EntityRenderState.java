// Stand-in for Minecraft's EntityRenderState: only what mca_ev_compat calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public int lightCoords;
}
