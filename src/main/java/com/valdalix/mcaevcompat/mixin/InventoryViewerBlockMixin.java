/*
 * Hooks the point where Easy Villagers' useItemOn is about to open its own menu for an Inventory
 * Viewer. When both config gates are on and the stored stack has a visual MCA villager, it opens
 * McaInventoryViewerMenu with the villager's display name and cancels the method. In every other
 * case the handler returns early and the original openMenu call runs unchanged.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.config.CompatConfig;
import com.valdalix.mcaevcompat.inventory.McaInventoryViewerMenu;

import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Opens the MCA inventory menu instead of Easy Villagers' own when the Inventory Viewer holds an
 * MCA villager; inserting and taking out the villager stay Easy Villagers' own.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.InventoryViewerBlock", remap = false)
public abstract class InventoryViewerBlockMixin {
    /**
     * require = 1 makes mixin application fail if useItemOn contains no call to this openMenu
     * overload.
     */
    @Inject(method = "useItemOn", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerPlayer;openMenu(Lnet/minecraft/world/MenuProvider;Ljava/util/function/Consumer;)Ljava/util/OptionalInt;"),
            cancellable = true, require = 1)
    private void mcaEvCompat$openMcaInventory(ItemStack heldItem, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult,
                                              CallbackInfoReturnable<InteractionResult> cir) {
        // Returning without touching cir lets the original menu open.
        if (!CompatConfig.isCompatibilityEnabled() || !CompatConfig.shouldEnableInventoryViewerCompatibility()
                || !(level.getBlockEntity(pos) instanceof InventoryViewerTileentity viewer)) {
            return;
        }
        ItemStack stored = BlockVisualVillagers.getAuthoritativeMcaStack(viewer);
        // A viewer that holds no MCA villager keeps Easy Villagers' menu.
        if (!BlockVisualVillagers.hasVisualStack(stored)) {
            return;
        }
        // The server builds the menu around the viewer. The buffer writes the block position and
        // stored stack, which are sent to the client when the menu opens.
        player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> new McaInventoryViewerMenu(id, inventory, viewer),
                CompatLogic.getMcaDisplayName(stored)), buffer -> McaInventoryViewerMenu.writeOpenData(buffer, pos, stored));
        // Setting a return value on a cancellable injection ends useItemOn here, so the original
        // openMenu call never runs.
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
