// Stand-in for Minecraft's SubmitNodeCollector: only what mca_ev_compat calls.
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** Collects what renderers submit for drawing; here it only keeps the submitted states. */
public interface SubmitNodeCollector {
    void submitModel(EntityRenderState state, PoseStack poseStack);

    List<EntityRenderState> submitted();

    static SubmitNodeCollector create() {
        List<EntityRenderState> states = new java.util.ArrayList<>();
        return new SubmitNodeCollector() {
            @Override
            public void submitModel(EntityRenderState state, PoseStack poseStack) {
                states.add(state);
            }

            @Override
            public List<EntityRenderState> submitted() {
                return states;
            }
        };
    }
}
