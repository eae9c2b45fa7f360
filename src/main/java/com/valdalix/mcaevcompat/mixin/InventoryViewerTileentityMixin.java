/*
 * Keeps an Inventory Viewer's MCA stack in step with its Easy Villagers proxy entity and replaces
 * the viewer's item handler with one backed by the full MCA inventory. Each setChanged merges the
 * proxy's state into the authoritative stack and re-registers the pair. Each getItemHandler call
 * for an MCA stack returns a cached handler, rebuilt when it no longer matches the stored stack.
 * Viewers without an MCA visual stack keep their normal behaviour.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.McaVisualVillagerHolder;
import com.valdalix.mcaevcompat.inventory.McaInventoryItemHandler;

import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Persists MCA inventory-viewer state and exposes the full MCA inventory.
 */
@Mixin(value = InventoryViewerTileentity.class, remap = false)
public abstract class InventoryViewerTileentityMixin {
    /**
     * Null until the first MCA handler request or after invalidation. Replaced whenever matches
     * reports that the stored stack has moved on.
     */
    @Unique
    private McaInventoryItemHandler mcaEvCompat$cachedItemHandler;

    /**
     * Dropping the cache makes the next getItemHandler call build a new handler from the current
     * stored stack.
     */
    public void mcaEvCompat$invalidateDerivedInventory() {
        this.mcaEvCompat$cachedItemHandler = null;
    }

    /**
     * Merges the proxy entity's state into the stored MCA stack whenever the
     * viewer is marked changed, keeping the MCA stack and proxy state paired.
     */
    @Inject(
            method = "setChanged()V",
            at = @At("TAIL"),
            require = 1
    )
    private void mcaEvCompat$saveFullViewerState(CallbackInfo ci) {
        InventoryViewerTileentity self = (InventoryViewerTileentity) (Object) this;
        ItemStack stored = BlockVisualVillagers.getAuthoritativeMcaStack(self);
        EasyVillagerEntity proxy = ((VillagerTileentityAccessor) self).mcaEvCompat$getCachedVillagerEntity();
        // The merge needs an MCA visual stack, a live proxy and a level, whose registry access is
        // passed to the merge. Without any of these, nothing is saved.
        if (!BlockVisualVillagers.hasVisualStack(stored)
                || proxy == null
                || self.getLevel() == null) {
            return;
        }

        // The merged stack becomes the holder's visual stack and is re-registered for the proxy,
        // so later lookups through the proxy see the same merged state.
        ItemStack merged = BlockVisualVillagers.mergeInventoryViewerEntityState(
                stored, proxy, self.getLevel().registryAccess()
        );
        ((McaVisualVillagerHolder) self).mcaEvCompat$setVisualVillagerStack(merged);
        BlockVisualVillagers.register(proxy, merged);
    }

    @Inject(
            method = "getItemHandler()Lnet/neoforged/neoforge/transfer/ResourceHandler;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void mcaEvCompat$exposeFullMcaInventory(
            CallbackInfoReturnable<ResourceHandler<ItemResource>> cir) {
        InventoryViewerTileentity self = (InventoryViewerTileentity) (Object) this;
        ItemStack stored = BlockVisualVillagers.getAuthoritativeMcaStack(self);
        // Returning without a value lets the original method build the ordinary Easy Villagers
        // handler.
        if (!BlockVisualVillagers.hasVisualStack(stored)) return;
        // The handler is reused while it still matches the stored stack, so repeated calls return
        // the same instance.
        if (mcaEvCompat$cachedItemHandler == null
                || !mcaEvCompat$cachedItemHandler.matches(stored)) {
            mcaEvCompat$cachedItemHandler = new McaInventoryItemHandler(self, stored);
        }
        cir.setReturnValue(mcaEvCompat$cachedItemHandler);
    }
}
