// Stand-in for Easy Villagers's VillagerSpecialRenderer: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.items.render;

import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;

/** Renders a villager item as the villager it holds. */
public class VillagerSpecialRenderer {
    private final VillagerRenderer renderer = new VillagerRenderer();

    public VillagerRenderState extractArgument(ItemStack stack) {
        VillagerData data = stack.get(ModItems.VILLAGER_DATA_COMPONENT);
        if (data == null || Minecraft.getInstance().level == null) {
            return null;
        }
        return renderer.createRenderState(data.createEasyVillager(Minecraft.getInstance().level, stack), 0.0F);
    }

    public void submit(VillagerRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
            boolean glint, int outline) {
        if (state != null) {
            renderer.submit(state, poseStack, collector, new CameraRenderState());
        }
    }
}
