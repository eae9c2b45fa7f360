/*
 * Keeps extra villager stacks beside Easy Villagers' stored villager: a visual stack that is
 * registered against the client-side entity and handed back on removal, a process stack for
 * incubator and converter tile entities, and an identity marker that gates fast incubator ticking.
 * setVillager seeds the stacks, getVillagerEntity merges current Easy Villagers state into the
 * visual stack and registers it, and save and load persist both under their own keys.
 * removeVillager picks the stack to return at HEAD and swaps it into the result at RETURN. Most
 * hooks stop early when block compatibility is switched off in config.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.IncubatorCounterUpdate;
import com.valdalix.mcaevcompat.IncubatorFastTickSource;
import com.valdalix.mcaevcompat.McaSoundCompat;
import com.valdalix.mcaevcompat.McaVisualVillagerHolder;
import com.valdalix.mcaevcompat.SnapshotMergeCache;
import com.valdalix.mcaevcompat.config.CompatConfig;

import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.SyncableTileentity;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Preserve the inserted MCA villager visual and return it when Easy Villagers
 * removes the stored villager.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.VillagerTileentity", remap = false)
public abstract class VillagerTileentityMixin implements McaVisualVillagerHolder, IncubatorFastTickSource {
    /**
     * Only the getVillagerEntity hook merges through this cache; the save and remove hooks call
     * mergeEasyVillagerState directly.
     */
    @Unique
    private final SnapshotMergeCache<ItemStack> mcaEvCompat$mergeCache = new SnapshotMergeCache<>(ItemStack::isSameItemSameComponents, ItemStack::copy);

    @Shadow
    protected ItemStack villager;
    @Shadow
    protected EasyVillagerEntity villagerEntity;

    /**
     * Starts EMPTY; the getter and setter copy, so no caller shares this object.
     */
    @Unique
    private ItemStack mcaEvCompat$visualVillager = ItemStack.EMPTY;
    /**
     * The setVillager and commit paths leave this EMPTY unless the tile entity is an incubator or
     * converter.
     */
    @Unique
    private ItemStack mcaEvCompat$processVillager = ItemStack.EMPTY;
    /**
     * Set by the removeVillager HEAD hook and reset to EMPTY by the RETURN hook of the same call.
     */
    @Unique
    private ItemStack mcaEvCompat$removedVisualVillager = ItemStack.EMPTY;
    /**
     * Compared by reference with the process stack, so any reassignment of that stack (setter,
     * setVillager, load, removal) voids the validation until it is remembered again.
     */
    @Unique
    private ItemStack mcaEvCompat$validatedIncubator = ItemStack.EMPTY;

    @Override
    public void mcaEvCompat$rememberValidatedIncubator() {
        // On converters the marker stays EMPTY, so the identity check in the advance method always
        // returns -1 for them.
        if ((Object) this instanceof IncubatorTileentity) {
            mcaEvCompat$validatedIncubator = mcaEvCompat$processVillager;
        }
    }

    @Override
    public int mcaEvCompat$advanceValidatedIncubator(final int ticks) {
        // -1 means no advance: empty process stack, unvalidated or replaced snapshot, or no
        // update.
        if (mcaEvCompat$processVillager.isEmpty() || mcaEvCompat$validatedIncubator != mcaEvCompat$processVillager) {
            return -1;
        }
        final IncubatorCounterUpdate update = IncubatorCounterUpdate.advance(mcaEvCompat$processVillager, ticks);
        if (update == null) {
            return -1;
        }
        // All three fields take the same new object, so the identity check still passes on the
        // next call and the visual stack tracks the counter.
        mcaEvCompat$processVillager = update.snapshot();
        mcaEvCompat$visualVillager = update.snapshot();
        mcaEvCompat$validatedIncubator = update.snapshot();
        return update.remaining();
    }

    @Override
    public ItemStack mcaEvCompat$getVisualVillagerStack() {
        return mcaEvCompat$visualVillager.copy();
    }

    @Override
    public void mcaEvCompat$setVisualVillagerStack(final ItemStack stack) {
        mcaEvCompat$visualVillager = BlockVisualVillagers.copyVisualStack(stack);
    }

    @Override
    public ItemStack mcaEvCompat$getProcessVillagerStack() {
        return mcaEvCompat$processVillager.copy();
    }

    @Override
    public void mcaEvCompat$setProcessVillagerStack(final ItemStack stack) {
        mcaEvCompat$processVillager = BlockVisualVillagers.copyVisualStack(stack);
    }

    @Override
    public void mcaEvCompat$commitStoredVillagerStack(final ItemStack stack) {
        // Writes the field directly instead of calling setVillager, so the setVillager hook does
        // not run; clearing villagerEntity drops the entity paired with the old stack, and visual
        // and process receive separate copies so changing one leaves the other alone.
        final ItemStack committed = CompatLogic.sanitizeStoredMcaVillagerStack(stack.copy());
        villager = committed;
        villagerEntity = null;
        mcaEvCompat$visualVillager = committed.copy();
        mcaEvCompat$processVillager = mcaEvCompat$isProcessTileentity() ? committed.copy() : ItemStack.EMPTY;
        ((BlockEntity) (Object) this).setChanged();
        ((SyncableTileentity) (Object) this).sync();
    }

    @Inject(method = "setVillager(Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), require = 1)
    private void mcaEvCompat$captureVisualVillager(final ItemStack stack, final CallbackInfo ci) {
        // Runs before the config check, so it happens even with compatibility off.
        mcaEvCompat$invalidateDerivedInventory();
        if (!CompatConfig.shouldEnableAnyEasyVillagersBlockCompatibility()) {
            return;
        }
        // HEAD injection: these copies are taken before the original setVillager stores the stack.
        mcaEvCompat$visualVillager = BlockVisualVillagers.copyVisualStack(stack);
        mcaEvCompat$processVillager = mcaEvCompat$isProcessTileentity() ? BlockVisualVillagers.copyVisualStack(stack) : ItemStack.EMPTY;
        McaSoundCompat.rememberInsertedBlockVillager((BlockEntity) (Object) this, stack);
    }

    @Inject(method = "getVillagerEntity()Lde/maxhenkel/easyvillagers/entity/EasyVillagerEntity;", at = @At("RETURN"), require = 1)
    private void mcaEvCompat$registerVisualVillager(final CallbackInfoReturnable<Object> cir) {
        // Checked before the config, so entities that need no refresh skip the merge entirely.
        if (!BlockVisualVillagers.shouldRefreshClientView((Entity) cir.getReturnValue())) {
            return;
        }
        if (!CompatConfig.shouldEnableAnyEasyVillagersBlockCompatibility()) {
            return;
        }
        mcaEvCompat$visualVillager = mcaEvCompat$mergeCache.merge(mcaEvCompat$visualVillager, villager, BlockVisualVillagers::mergeEasyVillagerState);
        // Inventory viewers also pull state from the returned entity, after the Easy Villagers
        // merge.
        if (mcaEvCompat$isInventoryViewerTileentity()) {
            mcaEvCompat$visualVillager = mcaEvCompat$mergeInventoryViewerFromEntity(mcaEvCompat$visualVillager, cir.getReturnValue());
        }
        BlockVisualVillagers.register((Entity) cir.getReturnValue(), mcaEvCompat$visualVillager);
    }

    /**
     * TAIL injection: Easy Villagers has already written its own data, and the visual stack is
     * refreshed from the stored villager before being written.
     */
    @Inject(method = "saveAdditional(Lnet/minecraft/world/level/storage/ValueOutput;)V", at = @At("TAIL"), require = 1)
    private void mcaEvCompat$saveVisualVillager(final ValueOutput output, final CallbackInfo ci) {
        if (!CompatConfig.shouldEnableAnyEasyVillagersBlockCompatibility()) {
            return;
        }
        mcaEvCompat$visualVillager = BlockVisualVillagers.mergeEasyVillagerState(mcaEvCompat$visualVillager, villager);
        if (mcaEvCompat$isInventoryViewerTileentity()) {
            mcaEvCompat$visualVillager = mcaEvCompat$mergeInventoryViewerFromEntity(mcaEvCompat$visualVillager, ((VillagerTileentityAccessor) this).mcaEvCompat$getCachedVillagerEntity());
        }
        // These keys must match the ones read in the load hook.
        BlockVisualVillagers.writeVisualStack(output, "EasyMcaCompatVisualVillager", mcaEvCompat$visualVillager);
        BlockVisualVillagers.writeVisualStack(output, "McaEvCompatProcessVillager", mcaEvCompat$processVillager);
    }

    /**
     * At TAIL the villager field is already loaded, so it can serve as a fallback source.
     */
    @Inject(method = "loadAdditional(Lnet/minecraft/world/level/storage/ValueInput;)V", at = @At("TAIL"), require = 1)
    private void mcaEvCompat$loadVisualVillager(final ValueInput input, final CallbackInfo ci) {
        mcaEvCompat$invalidateDerivedInventory();
        if (!CompatConfig.shouldEnableAnyEasyVillagersBlockCompatibility()) {
            return;
        }
        final ItemStack storedVisual = BlockVisualVillagers.readVisualStack(input, "EasyMcaCompatVisualVillager");
        // When no visual stack was saved, it is rebuilt from the loaded villager.
        mcaEvCompat$visualVillager = BlockVisualVillagers.hasVisualStack(storedVisual) ? storedVisual : BlockVisualVillagers.copyVisualStack(villager);

        final ItemStack storedProcess = BlockVisualVillagers.readVisualStack(input, "McaEvCompatProcessVillager");
        // A saved process stack is kept on any tile entity type; otherwise incubators and
        // converters derive it from the saved visual stack, then from the villager, and other
        // types get EMPTY.
        if (BlockVisualVillagers.hasVisualStack(storedProcess)) {
            mcaEvCompat$processVillager = storedProcess;
        } else if (mcaEvCompat$isProcessTileentity()) {
            mcaEvCompat$processVillager = BlockVisualVillagers.hasVisualStack(storedVisual)
                    ? storedVisual.copy()
                    : BlockVisualVillagers.copyVisualStack(villager);
        } else {
            mcaEvCompat$processVillager = ItemStack.EMPTY;
        }
    }

    /**
     * HEAD injection: the villager field still holds the stack being removed.
     */
    @Inject(method = "removeVillager()Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), require = 1)
    private void mcaEvCompat$rememberRemovedVisualVillager(final CallbackInfoReturnable<ItemStack> cir) {
        mcaEvCompat$invalidateDerivedInventory();
        if (!CompatConfig.shouldEnableAnyEasyVillagersBlockCompatibility()) {
            return;
        }
        mcaEvCompat$visualVillager = BlockVisualVillagers.mergeEasyVillagerState(mcaEvCompat$visualVillager, villager);
        if (mcaEvCompat$isInventoryViewerTileentity()) {
            mcaEvCompat$visualVillager = mcaEvCompat$mergeInventoryViewerFromEntity(mcaEvCompat$visualVillager, ((VillagerTileentityAccessor) this).mcaEvCompat$getCachedVillagerEntity());
        }
        // Incubators and converters prefer the stack getAuthoritativeMcaStack reports; if that has
        // no visual stack, the merged visual copy is used.
        final ItemStack processorStoredVillager = mcaEvCompat$isProcessTileentity()
                ? BlockVisualVillagers.getAuthoritativeMcaStack(this, villager)
                : ItemStack.EMPTY;
        mcaEvCompat$removedVisualVillager = BlockVisualVillagers.hasVisualStack(processorStoredVillager)
                ? processorStoredVillager
                : mcaEvCompat$visualVillager.copy();
        McaSoundCompat.rememberRemovedBlockVillager((BlockEntity) (Object) this, mcaEvCompat$removedVisualVillager);
    }

    /**
     * Merges Easy Villagers' own returned stack into the remembered one, then returns that
     * instead.
     */
    @Inject(method = "removeVillager()Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"), cancellable = true, require = 1)
    private void mcaEvCompat$returnRemovedVisualVillager(final CallbackInfoReturnable<ItemStack> cir) {
        if (!CompatConfig.shouldEnableAnyEasyVillagersBlockCompatibility()) {
            return;
        }
        if (BlockVisualVillagers.hasVisualStack(mcaEvCompat$removedVisualVillager)) {
            mcaEvCompat$removedVisualVillager = BlockVisualVillagers.mergeEasyVillagerState(mcaEvCompat$removedVisualVillager, cir.getReturnValue());
            cir.setReturnValue(mcaEvCompat$removedVisualVillager);
        }
        // Cleared whether or not a replacement was returned, so a later removal cannot return a
        // stale stack.
        mcaEvCompat$removedVisualVillager = ItemStack.EMPTY;
        if (mcaEvCompat$isProcessTileentity()) {
            mcaEvCompat$processVillager = ItemStack.EMPTY;
        }
    }

    @Unique
    private ItemStack mcaEvCompat$mergeInventoryViewerFromEntity(final ItemStack stack, final Object entity) {
        final Level level = ((BlockEntity) (Object) this).getLevel();
        // A block entity without a level passes null registries, and a non-Entity argument passes
        // a null entity.
        final HolderLookup.Provider registries = level == null ? null : level.registryAccess();
        final Entity typedEntity = entity instanceof Entity value ? value : null;
        return BlockVisualVillagers.mergeInventoryViewerEntityState(stack, typedEntity, registries);
    }

    @Unique
    private boolean mcaEvCompat$isInventoryViewerTileentity() {
        return (Object) this instanceof InventoryViewerTileentity;
    }

    @Unique
    private boolean mcaEvCompat$isProcessTileentity() {
        return (Object) this instanceof IncubatorTileentity || (Object) this instanceof ConverterTileentity;
    }
}
