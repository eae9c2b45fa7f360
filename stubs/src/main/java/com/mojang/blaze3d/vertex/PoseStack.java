// Stand-in for Minecraft's PoseStack: only what mca_ev_compat calls.
package com.mojang.blaze3d.vertex;

/**
 * No members at all, unlike Minecraft's PoseStack, which holds a transform stack.
 */
public class PoseStack {
}
