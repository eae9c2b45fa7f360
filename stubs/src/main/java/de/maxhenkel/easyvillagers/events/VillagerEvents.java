// Stand-in for Easy Villagers's VillagerEvents: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.events;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Picking a villager up into a villager item. */
public class VillagerEvents {
    public static void pickUp(Villager villager, Player player) {
        if (player.level().isClientSide() || !villager.isAlive()) {
            return;
        }
        ItemStack stack = new ItemStack(ModItems.VILLAGER);
        stack.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(villager));
        if (villager.hasCustomName()) {
            stack.set(DataComponents.CUSTOM_NAME, villager.getCustomName());
        }
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (!player.getInventory().add(stack)) {
            return;
        }
        villager.discard();
    }
}
