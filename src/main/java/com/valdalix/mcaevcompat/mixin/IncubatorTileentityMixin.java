/*
 * Takes over the Easy Villagers Incubator's server tick whenever the handled item is an MCA
 * villager stack, and cancels the original tick in that case. There are two phases. With no
 * villager held, the first input item is repaired and prepared on a copy, installed into the proxy
 * and checked against the committed authoritative stack, and only then is one input consumed. With
 * a villager held, a fast path or a full path advances its age, and a ready adult is moved into a
 * free output slot, with rollback if that fails. One warning flag is shared across these paths and
 * the status method, so repeated failures log once and the status reports INVALID_SNAPSHOT.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.CompatLog;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.EasyVillagersBlockCompat;
import com.valdalix.mcaevcompat.IncubatorFastTickSource;
import com.valdalix.mcaevcompat.IncubatorProgressInfo;
import com.valdalix.mcaevcompat.McaEvCompat;
import com.valdalix.mcaevcompat.ProcessVillagerTransfer;
import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;
import com.valdalix.mcaevcompat.config.CompatConfig;

import de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.SyncableTileentity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MCA-aware Incubator processing.
 *
 * When the Incubator holds an MCA baby instead of a normal villager, this mixin
 * repairs and advances the stored MCA snapshot instead of treating the baby as
 * an Easy Villagers villager.
 */
@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity", remap = false)
public abstract class IncubatorTileentityMixin implements OperationStatusSource {
    /**
     * Set after the first warning and cleared by a successful start, progress update or
     * completion. While it is set, further warnings are suppressed and the status method reports
     * INVALID_SNAPSHOT.
     */
    @Unique
    private boolean mcaEvCompat$warnedInvalidMcaIncubatorStack;

    /**
     * Runs at the head of tickServer. Returning without cancelling lets the normal Easy Villagers
     * tick run, which happens when compatibility is disabled, on the client and for stacks that
     * are not MCA stacks. With require = 1, mixin application fails if the target method is not
     * found.
     */
    @Inject(
            method = "tickServer()V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void mcaEvCompat$tickMcaBaby(CallbackInfo ci) {
        if (!CompatConfig.shouldEnableIncubatorCompatibility()) {
            return;
        }

        BlockEntity blockEntity = (BlockEntity) (Object) this;
        Level level = blockEntity.getLevel();
        // Only server levels are handled, and this check also binds serverLevel for the repair and
        // age calls below.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        VillagerTileentityAccessor villagerAccessor = (VillagerTileentityAccessor) this;
        Container inputInventory = ((IncubatorTileentity) (Object) this).getInputInventory();
        Container outputInventory = ((IncubatorTileentity) (Object) this).getOutputInventory();

        // Start phase: the incubator holds no villager, so an MCA baby may be pulled from the
        // input inventory.
        if (!villagerAccessor.mcaEvCompat$hasVillager()) {
            // A negative slot means no Easy Villagers item is in the input, so the original tick
            // runs.
            int inputSlot = EasyVillagersBlockCompat.findFirstEasyVillagerItemSlot(inputInventory);
            if (inputSlot < 0) {
                return;
            }

            ItemStack inputStack = inputInventory.getItem(inputSlot);
            if (!CompatLogic.shouldHandleStack(inputStack)) {
                return;
            }

            // The repair works in place on the real input stack. If it fails, the tick is
            // cancelled so the original code does not consume the baby as an ordinary villager.
            if (!CompatLogic.ensureCompleteStoredMcaVillagerStack(serverLevel, inputStack)) {
                if (!mcaEvCompat$warnedInvalidMcaIncubatorStack) {
                    McaEvCompat.LOGGER.warn("Blocked MCA Incubator input because its snapshot could not be repaired");
                    mcaEvCompat$warnedInvalidMcaIncubatorStack = true;
                }
                ci.cancel();
                return;
            }

            ProcessVillagerTransfer.PreparedSnapshots prepared;
            try {
                // Progress info is initialized and preparation runs on a copy, so a throw here
                // leaves the input stack unchanged.
                ItemStack preparedInput = inputStack.copy();
                IncubatorProgressInfo.initialize(preparedInput);
                prepared = ProcessVillagerTransfer.prepare(preparedInput);
            } catch (RuntimeException exception) {
                mcaEvCompat$warnStartFailure(
                        "Blocked MCA Incubator input because its authoritative snapshot could not be prepared",
                        exception
                );
                ci.cancel();
                return;
            }

            try {
                // The proxy setter is passed in. A false result means the authoritative snapshot
                // did not come out as prepared.
                if (!prepared.install(this, villagerAccessor::mcaEvCompat$setVillager)) {
                    // The actual stack is read before rollback clears it, so the warning can
                    // describe the mismatch.
                    ItemStack actual = BlockVisualVillagers.getAuthoritativeMcaStack(this, ItemStack.EMPTY);
                    mcaEvCompat$rollbackFailedStart(villagerAccessor);
                    mcaEvCompat$warnStartFailure(
                            "Blocked MCA Incubator input because Easy Villagers changed the authoritative snapshot: "
                                    + prepared.describeMismatch(actual),
                            null
                    );
                    ci.cancel();
                    return;
                }
            } catch (RuntimeException exception) {
                mcaEvCompat$rollbackFailedStart(villagerAccessor);
                mcaEvCompat$warnStartFailure(
                        "Blocked MCA Incubator input because the Easy Villagers proxy could not be initialized",
                        exception
                );
                ci.cancel();
                return;
            }

            // The committed stack is read back and checked against the prepared fingerprint data
            // and for completeness. Installation succeeding does not prove the stored result is
            // valid.
            ItemStack committed = BlockVisualVillagers.getAuthoritativeMcaStack(this, ItemStack.EMPTY);
            if (!prepared.matches(committed) || !CompatLogic.isCompleteStoredMcaVillagerStack(serverLevel, committed)) {
                String mismatch = prepared.describeMismatch(committed);
                mcaEvCompat$rollbackFailedStart(villagerAccessor);
                mcaEvCompat$warnStartFailure(
                        "Blocked MCA Incubator input because the committed snapshot failed validation: " + mismatch,
                        null
                );
                ci.cancel();
                return;
            }

            // The count is kept so the shrink can be undone if sync throws.
            int originalInputCount = inputStack.getCount();
            try {
                // Input is consumed only after every validation has passed, so any earlier failure
                // leaves the input item intact.
                inputStack.shrink(1);
                sync();
            } catch (RuntimeException exception) {
                inputStack.setCount(originalInputCount);
                mcaEvCompat$rollbackFailedStart(villagerAccessor);
                mcaEvCompat$warnStartFailure(
                        "Rolled back MCA Incubator start because the committed state could not be synchronized",
                        exception
                );
                ci.cancel();
                return;
            }
            mcaEvCompat$warnedInvalidMcaIncubatorStack = false;
            CompatLog.block(
                    "Started MCA Incubator processing with isolated MCA snapshot {}",
                    prepared.fingerprint()
            );
            // The tick is also cancelled on success, so the original start logic does not run in
            // the same tick.
            ci.cancel();
            return;
        }

        // A non-negative result is the remaining progress from the already validated fast path. A
        // negative result falls through to full validation.
        int fastRemaining = ((IncubatorFastTickSource) this).mcaEvCompat$advanceValidatedIncubator(
                EasyVillagersBlockCompat.incubatorSpeed()
        );
        // The fast path is kept while progress remains, or when it is done but no output slot is
        // empty. For example, a result of 0 with a free slot falls through so the completion logic
        // below can run.
        if (fastRemaining >= 0
                && (fastRemaining > 0 || EasyVillagersBlockCompat.findEmptySlot(outputInventory) < 0)) {
            ((SyncableTileentity) (Object) this).setChanged();
            // setChanged runs every tick, but sync runs only when game time is a multiple of 20,
            // for example at 40 or 60.
            if (serverLevel.getGameTime() % 20L == 0L) {
                ((SyncableTileentity) (Object) this).sync();
            }
            ci.cancel();
            return;
        }

        // The authoritative MCA stack is preferred, with the proxy's stored villager as the
        // fallback.
        ItemStack storedVillager = BlockVisualVillagers.getAuthoritativeMcaStack(
                this,
                villagerAccessor.mcaEvCompat$getStoredVillager()
        );
        if (!CompatLogic.shouldHandleStack(storedVillager)) {
            return;
        }

        // This copy is used afterwards to detect whether repair or progress initialization changed
        // any components.
        ItemStack beforeRepair = storedVillager.copy();
        if (!CompatLogic.ensureCompleteStoredMcaVillagerStack(serverLevel, storedVillager)) {
            if (!mcaEvCompat$warnedInvalidMcaIncubatorStack) {
                McaEvCompat.LOGGER.warn("Kept MCA baby in the Incubator because its snapshot could not be repaired");
                mcaEvCompat$warnedInvalidMcaIncubatorStack = true;
            }
            sync();
            ci.cancel();
            return;
        }
        IncubatorProgressInfo.initialize(storedVillager);
        // Only a changed stack is committed, so an unchanged snapshot is not rewritten every tick.
        if (!ItemStack.isSameItemSameComponents(beforeRepair, storedVillager)) {
            BlockVisualVillagers.commitAuthoritativeMcaStack(this, storedVillager);
        }

        boolean advanced = CompatLogic.advanceStoredMcaVillagerAge(
                serverLevel,
                storedVillager,
                EasyVillagersBlockCompat.incubatorSpeed()
        );
        // trySet refuses updates that alter protected snapshot data. In that case the baby stays
        // and the progress is not stored.
        if (advanced && CompatLogic.isValidStoredMcaVillagerStack(storedVillager)) {
            if (!BlockVisualVillagers.trySetAuthoritativeMcaStack(this, storedVillager)) {
                mcaEvCompat$warnStartFailure(
                        "Kept MCA baby in the Incubator because its progress update changed protected snapshot data",
                        null
                );
                sync();
                ci.cancel();
                return;
            }
            mcaEvCompat$warnedInvalidMcaIncubatorStack = false;
        } else if (!CompatLogic.isValidStoredMcaVillagerStack(storedVillager)) {
            if (!mcaEvCompat$warnedInvalidMcaIncubatorStack) {
                McaEvCompat.LOGGER.warn("Kept MCA baby in the Incubator because its stored villager stack is missing valid MCA data");
                mcaEvCompat$warnedInvalidMcaIncubatorStack = true;
            }
            sync();
            ci.cancel();
            return;
        }

        // If the villager is not ready or no output slot is free, control falls through to mark
        // the incubator as validated for the fast path and keep waiting.
        if (CompatLogic.isStoredMcaVillagerReadyFromIncubator(serverLevel, storedVillager)) {
            int outputSlot = EasyVillagersBlockCompat.findEmptySlot(outputInventory);
            if (outputSlot >= 0) {
                // Copies of the authoritative stack, the proxy stack and the output slot are taken
                // so a failed completion can restore all three.
                ItemStack beforeCompletion = storedVillager.copy();
                ItemStack proxyBeforeCompletion = villagerAccessor.mcaEvCompat$getStoredVillager().copy();
                ItemStack previousOutput = outputInventory.getItem(outputSlot).copy();
                try {
                    // finishStoredMcaVillagerGrowth is the final MCA age transition. Its failure
                    // keeps the baby and no output is written.
                    if (!CompatLogic.finishStoredMcaVillagerGrowth(serverLevel, storedVillager)) {
                        mcaEvCompat$warnStartFailure(
                                "Blocked MCA Incubator output because the final MCA age transition failed",
                                null
                        );
                        sync();
                        ci.cancel();
                        return;
                    }
                    if (!BlockVisualVillagers.tryCompleteIncubatorAdultTransition(this, storedVillager)) {
                        mcaEvCompat$warnStartFailure(
                                "Blocked MCA Incubator output because the adult transition changed protected snapshot data",
                                null
                        );
                        sync();
                        ci.cancel();
                        return;
                    }
                    ItemStack result = BlockVisualVillagers.getAuthoritativeMcaStack(this, storedVillager);
                    // The adult stack must be complete before it leaves the block. Otherwise both
                    // the authoritative stack and the proxy are restored from the pre-completion
                    // copies.
                    if (!CompatLogic.isCompleteStoredMcaVillagerStack(serverLevel, result)) {
                        mcaEvCompat$restoreFailedCompletion(
                                villagerAccessor, beforeCompletion, proxyBeforeCompletion
                        );
                        mcaEvCompat$warnStartFailure(
                                "Blocked MCA Incubator output because the adult snapshot failed validation",
                                null
                        );
                        ci.cancel();
                        return;
                    }
                    // Exactly one villager goes to the output, whatever count the snapshot
                    // carried.
                    result.setCount(1);
                    outputInventory.setItem(outputSlot, result);
                    // The authoritative stack is cleared before the proxy, leaving the incubator
                    // empty so the next tick starts from the input again.
                    BlockVisualVillagers.setAuthoritativeMcaStack(this, ItemStack.EMPTY);
                    villagerAccessor.mcaEvCompat$setVillager(ItemStack.EMPTY);
                    sync();
                    mcaEvCompat$warnedInvalidMcaIncubatorStack = false;
                } catch (RuntimeException exception) {
                    // On a throw, the output slot is put back first, then the villager state is
                    // restored, so the adult is neither duplicated nor lost.
                    outputInventory.setItem(outputSlot, previousOutput);
                    mcaEvCompat$restoreFailedCompletion(
                            villagerAccessor, beforeCompletion, proxyBeforeCompletion
                    );
                    mcaEvCompat$warnStartFailure(
                            "Rolled back MCA Incubator completion because its output could not be committed",
                            exception
                    );
                }
                ci.cancel();
                return;
            }
        }

        ((IncubatorFastTickSource) this).mcaEvCompat$rememberValidatedIncubator();
        ((SyncableTileentity) (Object) this).setChanged();
        // Besides the 20-tick cadence, a ready villager syncs at once so clients see the finished
        // state even while the output is full.
        if (serverLevel.getGameTime() % 20L == 0L
                || CompatLogic.isStoredMcaVillagerReadyFromIncubator(serverLevel, storedVillager)) {
            ((SyncableTileentity) (Object) this).sync();
        }
        ci.cancel();
    }

    /**
     * Marks the block entity changed and then sends the sync, in that order.
     */
    private void sync() {
        ((SyncableTileentity) (Object) this).setChanged();
        ((SyncableTileentity) (Object) this).sync();
    }

    /**
     * Clears the proxy. If that throws, the authoritative stack is committed as empty instead. The
     * finally block always clears the authoritative stack and tries to sync, logging any sync
     * failure rather than throwing, so the caller's warning and cancel still run.
     */
    @Unique
    private void mcaEvCompat$rollbackFailedStart(VillagerTileentityAccessor villagerAccessor) {
        try {
            villagerAccessor.mcaEvCompat$setVillager(ItemStack.EMPTY);
        } catch (RuntimeException cleanupFailure) {
            McaEvCompat.LOGGER.error("Could not clear Easy Villagers proxy after failed MCA Incubator start", cleanupFailure);
            try {
                BlockVisualVillagers.commitAuthoritativeMcaStack(this, ItemStack.EMPTY);
            } catch (RuntimeException fallbackFailure) {
                cleanupFailure.addSuppressed(fallbackFailure);
                McaEvCompat.LOGGER.error("Fallback MCA Incubator state cleanup also failed", fallbackFailure);
            }
        } finally {
            BlockVisualVillagers.setAuthoritativeMcaStack(this, ItemStack.EMPTY);
            try {
                sync();
            } catch (RuntimeException syncFailure) {
                McaEvCompat.LOGGER.error("Could not synchronize failed MCA Incubator rollback", syncFailure);
            }
        }
    }

    /**
     * Shared by start, progress and completion failures. Only the first failure is logged until a
     * success clears the flag. The exception is passed to the logger only when one is present.
     */
    @Unique
    private void mcaEvCompat$warnStartFailure(String message, RuntimeException exception) {
        if (mcaEvCompat$warnedInvalidMcaIncubatorStack) return;
        if (exception == null) {
            McaEvCompat.LOGGER.warn(message);
        } else {
            McaEvCompat.LOGGER.warn(message, exception);
        }
        mcaEvCompat$warnedInvalidMcaIncubatorStack = true;
    }

    /**
     * Puts a copy of the proxy stack back, then restores the authoritative stack, falling back to
     * a direct commit if trySet refuses it. On a throw it commits the authoritative stack as a
     * last attempt. It never rethrows, and the proxy may stay unrestored.
     */
    @Unique
    private void mcaEvCompat$restoreFailedCompletion(
            VillagerTileentityAccessor villagerAccessor,
            ItemStack authoritative,
            ItemStack proxy) {
        try {
            villagerAccessor.mcaEvCompat$setVillager(proxy.copy());
            if (!BlockVisualVillagers.trySetAuthoritativeMcaStack(this, authoritative)) {
                BlockVisualVillagers.commitAuthoritativeMcaStack(this, authoritative);
            }
            sync();
        } catch (RuntimeException restoreFailure) {
            McaEvCompat.LOGGER.error("Could not restore MCA Incubator after a failed transactional completion", restoreFailure);
            try {
                BlockVisualVillagers.commitAuthoritativeMcaStack(this, authoritative);
            } catch (RuntimeException fallbackFailure) {
                restoreFailure.addSuppressed(fallbackFailure);
                McaEvCompat.LOGGER.error("Fallback MCA Incubator completion restore also failed", fallbackFailure);
            }
        }
    }

    /**
     * Mirrors the tick's branches without changing anything. An active villager is read from the
     * authoritative stack, and an idle incubator from a copy of its first input item.
     */
    @Override
    public OperationStatus mcaEvCompat$operationStatus() {
        if (!CompatConfig.shouldEnableIncubatorCompatibility()) {
            return OperationStatus.of(OperationStatus.Reason.DISABLED);
        }
        Container inputInventory = ((IncubatorTileentity) (Object) this).getInputInventory();
        Container outputInventory = ((IncubatorTileentity) (Object) this).getOutputInventory();
        VillagerTileentityAccessor holder = (VillagerTileentityAccessor) this;
        ItemStack stack = BlockVisualVillagers.getAuthoritativeMcaStack(
                this, holder.mcaEvCompat$getStoredVillager());
        boolean active = holder.mcaEvCompat$hasVillager();
        if (!active) {
            int slot = EasyVillagersBlockCompat.findFirstEasyVillagerItemSlot(inputInventory);
            // With no villager held and no Easy Villagers item in the input, the status is
            // MISSING_INPUT.
            if (slot < 0) return OperationStatus.of(OperationStatus.Reason.MISSING_INPUT);
            stack = inputInventory.getItem(slot).copy();
        }
        if (!CompatLogic.shouldHandleStack(stack)) return OperationStatus.NONE;
        // The flag takes precedence, so INVALID_SNAPSHOT persists until a later successful tick
        // clears it.
        if (mcaEvCompat$warnedInvalidMcaIncubatorStack) {
            return OperationStatus.of(OperationStatus.Reason.INVALID_SNAPSHOT);
        }
        CompoundTag data = CompatLogic.copyStoredMcaVillagerData(stack);
        if (data == null || data.isEmpty()) {
            return OperationStatus.of(OperationStatus.Reason.INVALID_SNAPSHOT);
        }
        int remaining = IncubatorProgressInfo.remaining(stack);
        int percent = IncubatorProgressInfo.percentage(stack);
        // A held villager with no remaining progress and no empty output slot reports OUTPUT_FULL
        // at 100 percent, COMPLETE. Otherwise it reports PROCESSING when held or READY when
        // waiting in input, with the growth percentage.
        if (active && remaining <= 0
                && EasyVillagersBlockCompat.findEmptySlot(outputInventory) < 0) {
            return new OperationStatus(OperationStatus.Reason.OUTPUT_FULL, 100, OperationStatus.Stage.COMPLETE);
        }
        return new OperationStatus(active ? OperationStatus.Reason.PROCESSING : OperationStatus.Reason.READY,
                percent, OperationStatus.Stage.GROWING);
    }
}
