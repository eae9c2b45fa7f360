// Stand-in for Easy Villagers's InventoryViewerBlock: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks;

import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import de.maxhenkel.easyvillagers.gui.InventoryViewerContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The Inventory Viewer: using it opens Easy Villagers' menu over the held villager. */
public class InventoryViewerBlock extends VillagerBlockBase {
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof InventoryViewerTileentity viewer) || !viewer.hasVillager()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new InventoryViewerContainer(id,
                    ContainerLevelAccess.create(level, pos)), Component.translatable("block.easy_villagers.inventory_viewer")),
                    buffer -> buffer.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }
}
