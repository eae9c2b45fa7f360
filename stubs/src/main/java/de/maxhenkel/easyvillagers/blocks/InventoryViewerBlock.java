// Stand-in for Easy Villagers's InventoryViewerBlock: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks;

import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import de.maxhenkel.easyvillagers.gui.InventoryViewerContainer;
import de.maxhenkel.easyvillagers.items.VillagerItem;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Inventory Viewer: a villager item goes into an empty viewer, a sneak-click takes the villager out, and
 * otherwise using it opens Easy Villagers' menu over the held villager.
 */
public class InventoryViewerBlock extends VillagerBlockBase {
    public InteractionResult useItemOn(ItemStack heldItem, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof InventoryViewerTileentity viewer)) {
            return InteractionResult.PASS;
        }
        if (!viewer.hasVillager() && heldItem.getItem() instanceof VillagerItem) {
            viewer.setVillager(heldItem.split(1));
            return InteractionResult.SUCCESS;
        }
        if (!viewer.hasVillager()) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            player.getInventory().add(viewer.removeVillager());
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new InventoryViewerContainer(id,
                    ContainerLevelAccess.create(level, pos)), Component.translatable("block.easy_villagers.inventory_viewer")),
                    buffer -> buffer.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }
}
