/*
 * Takes over the server tick of the Easy Villagers converter block when converter compatibility is
 * enabled, so that MCA villager stacks go through a transactional conversion instead of the
 * original logic. A start step validates the first villager input, installs an isolated MCA
 * snapshot through ProcessVillagerTransfer, and consumes one golden apple and one weakness item up
 * front, recording that in a reservation flag saved and loaded with the block. Each later tick
 * counts the shadowed timer up to the finalize time, then writes the converted stack into an empty
 * output slot. Start and finalize both copy inventories and fields first and restore them if any
 * RuntimeException occurs. A warning flag limits repeated log warnings and also drives the status
 * report at the end.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.CompatLog;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.EasyVillagersBlockCompat;
import com.valdalix.mcaevcompat.McaEvCompat;
import com.valdalix.mcaevcompat.ProcessVillagerTransfer;
import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;
import com.valdalix.mcaevcompat.config.CompatConfig;

import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.SyncableTileentity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity", remap = false)
public abstract class ConverterTileentityMixin implements OperationStatusSource {

    /**
     * Key under which the reservation flag is written by the save injection and read back by the
     * load injection.
     */
    @Unique
    private static final String MCA_EV_COMPAT_MATERIALS_RESERVED = "McaEvCompatMaterialsReserved";

    // True once the golden apple and weakness potion were consumed when the conversion started.
    @Unique
    private boolean mcaEvCompat$materialsReserved;

    /**
     * Ticks since the conversion started: set to 1 when a start commits, raised by one per tick
     * until the finalize time, and reset to 0 after a successful finalize.
     */
    @Shadow
    protected long timer;

    @Shadow
    protected UUID owner;

    /**
     * Set after the first warning so a stuck converter does not warn every tick; cleared on a
     * successful start or finalize. While set, the status report returns INVALID_SNAPSHOT and
     * warnStartFailure stays silent.
     */
    @Unique
    private boolean mcaEvCompat$warnedInvalidMcaOutput;

    /**
     * Cancelling skips the original tickServer. Returning without cancelling lets it run, which
     * happens when compatibility is disabled, when the stored villager is not a stack this compat
     * handles, or when the block is empty and the first villager input is not MCA.
     */
    @Inject(method = "tickServer()V", at = @At("HEAD"), cancellable = true, require = 1)
    private void mcaEvCompat$tickMcaConversion(CallbackInfo ci) {
        if (!CompatConfig.shouldEnableConverterCompatibility()) {
            return;
        }

        VillagerTileentityAccessor self = (VillagerTileentityAccessor) (Object) this;
        Container inputInventory = ((ConverterTileentity) (Object) this).getInputInventory();
        Container outputInventory = ((ConverterTileentity) (Object) this).getOutputInventory();
        // Null when the level is not a ServerLevel; it is still passed on to CompatLogic, which
        // receives it as is.
        ServerLevel serverLevel = ((BlockEntity) (Object) this).getLevel() instanceof ServerLevel level ? level : null;
        // The stack that repair and conversion work on, taken from BlockVisualVillagers with the
        // Easy Villagers proxy stack as the second argument.
        ItemStack stored = BlockVisualVillagers.getAuthoritativeMcaStack(this, self.mcaEvCompat$getStoredVillager());

        if (!self.mcaEvCompat$hasVillager()) {
            // A true result means the input was either started or deliberately blocked, so the
            // original tick must not touch it.
            if (this.mcaEvCompat$tryStartMcaConversion(self, serverLevel)) {
                ci.cancel();
                return;
            }

            // Keep the vanilla logic from swallowing an MCA villager it cannot handle.
            if (EasyVillagersBlockCompat.isFirstEasyVillagerInputMca(inputInventory)) {
                ci.cancel();
            }

            return;
        }

        if (!CompatLogic.shouldHandleStack(stored)) {
            return;
        }

        // Repair may change stored in place, so a copy taken beforehand shows whether anything
        // changed; the authoritative stack is committed only in that case.
        ItemStack storedBeforeRepair = stored.copy();
        // An unrepairable snapshot cancels the tick every time, so the villager and materials stay
        // in the block and the timer stops advancing.
        if (!CompatLogic.ensureCompleteStoredMcaVillagerStack(serverLevel, stored)) {
            if (!this.mcaEvCompat$warnedInvalidMcaOutput) {
                McaEvCompat.LOGGER.warn(
                    "Kept MCA villager and materials in Converter because its snapshot could not be repaired");
                this.mcaEvCompat$warnedInvalidMcaOutput = true;
            }
            ci.cancel();
            return;
        }
        if (!ItemStack.isSameItemSameComponents(storedBeforeRepair, stored)) {
            BlockVisualVillagers.commitAuthoritativeMcaStack(this, stored);
        }

        // Once the finalize time is reached, the timer stops increasing. With no empty output slot
        // the code falls through to the cancel below, so finalization is retried on every tick
        // until a slot frees up.
        if (this.timer >= ConverterTileentity.getFinalizeTime()) {
            int outputSlot = EasyVillagersBlockCompat.findEmptySlot(outputInventory);

            if (outputSlot >= 0) {
                // Without a reservation the materials must be paid at finalize time, so the block
                // waits while the input lacks either item.
                if (!this.mcaEvCompat$materialsReserved && !this.mcaEvCompat$hasConvertItems()) {
                    ci.cancel();
                    return;
                }

                // Snapshot the state so a failed finalization can be rolled back.
                ItemStack[] inputBefore = this.mcaEvCompat$copyInventory(inputInventory);
                ItemStack[] outputBefore = this.mcaEvCompat$copyInventory(outputInventory);
                long timerBefore = this.timer;
                // The proxy and process stacks are copied because the steps below clear them, and
                // the rollback has to reinstall the exact earlier stacks.
                ItemStack proxyBefore = self.mcaEvCompat$getStoredVillager().copy();
                ItemStack processBefore = stored.copy();
                boolean warningBefore = this.mcaEvCompat$warnedInvalidMcaOutput;
                boolean materialsReservedBefore = this.mcaEvCompat$materialsReserved;
                ItemStack converted = ItemStack.EMPTY;
                try {
                    // Built from a copy of the pre-finalize stack with a count of 1, so a failed
                    // build leaves stored and processBefore untouched.
                    converted = CompatLogic.createConvertedMcaVillagerResult(serverLevel, processBefore.copy(), 1,
                        this.owner);

                    // Nothing has changed yet at this point apart from the warning flag, so
                    // returning without a rollback is enough.
                    if (converted.isEmpty()) {
                        if (!this.mcaEvCompat$warnedInvalidMcaOutput) {
                            McaEvCompat.LOGGER.warn(
                                "Blocked MCA Converter output because the stored villager stack no longer has valid MCA data");
                            this.mcaEvCompat$warnedInvalidMcaOutput = true;
                        }
                        ci.cancel();
                        return;
                    }

                    // The short circuit ensures reserved materials are never charged a second
                    // time; unreserved ones are charged only after a non-empty result exists.
                    if (!this.mcaEvCompat$materialsReserved && !this.mcaEvCompat$consumeConvertItems()) {
                        ci.cancel();
                        return;
                    }

                    // Commit order: output first, then clear the proxy and the authoritative
                    // stack, then reset the timer and flags. An exception at any of these steps
                    // lands in the catch, which restores every snapshot taken above.
                    outputInventory.setItem(outputSlot, converted);
                    self.mcaEvCompat$setVillager(ItemStack.EMPTY);
                    BlockVisualVillagers.setAuthoritativeMcaStack(this, ItemStack.EMPTY);
                    this.timer = 0L;
                    this.mcaEvCompat$materialsReserved = false;
                    this.mcaEvCompat$warnedInvalidMcaOutput = false;
                    this.sync();
                } catch (RuntimeException exception) {
                    this.mcaEvCompat$rollbackFailedFinalization(self, inputBefore, outputBefore, timerBefore, proxyBefore,
                        processBefore, warningBefore, materialsReservedBefore, exception);
                    ci.cancel();
                    return;
                }

                // Runs after the try, so a logging failure cannot undo a completed conversion. The
                // same discount level is reported as the count and, when above zero, as the cured
                // marker.
                int discountLevel = CompatLogic.getConverterDiscountLevel(converted);
                CompatLog.block(
                    "MCA Converter finished for villager={}, curedMarker={}, cureCount={}, discountLevel={}",
                    CompatLogic.getStoredMcaUuidForLog(converted), discountLevel > 0, discountLevel, discountLevel);
            }

            ci.cancel();
            return;
        }

        // Below the finalize time the timer only advances and marks the block changed. A client
        // sync is sent just at the three stage milestones, not on every tick.
        this.timer++;
        this.setChanged();

        if (this.mcaEvCompat$isSyncMilestone(this.timer)) {
            this.sync();
        }

        ci.cancel();
    }

    /**
     * Returns true whenever the caller must cancel the tick: after a committed start, and also
     * when the input was blocked for an unrepairable snapshot, a prepare failure or a failed
     * commit. Returns false when there is no villager item, the item is not MCA, or materials are
     * missing. In that last case the tick still cancels, because the first input is MCA.
     */
    private boolean mcaEvCompat$tryStartMcaConversion(VillagerTileentityAccessor self, ServerLevel serverLevel) {
        Container inputInventory = ((ConverterTileentity) (Object) this).getInputInventory();
        int inputSlot = EasyVillagersBlockCompat.findFirstEasyVillagerItemSlot(inputInventory);
        if (inputSlot < 0) {
            return false;
        }

        ItemStack inputStack = inputInventory.getItem(inputSlot);
        if (!CompatLogic.shouldHandleStack(inputStack)) {
            return false;
        }

        // Repairs the live input stack in place, so a successful repair stays in the inventory
        // even if the start later waits for materials.
        if (!CompatLogic.ensureCompleteStoredMcaVillagerStack(serverLevel, inputStack)) {
            if (!this.mcaEvCompat$warnedInvalidMcaOutput) {
                McaEvCompat.LOGGER.warn("Blocked MCA Converter input because its snapshot could not be repaired");
                this.mcaEvCompat$warnedInvalidMcaOutput = true;
            }
            return true;
        }

        // Only checks here; consumption is deferred until the installed snapshot has been
        // validated.
        if (!this.mcaEvCompat$hasConvertItems()) {
            return false;
        }

        ProcessVillagerTransfer.PreparedSnapshots prepared;
        try {
            // Preparation happens before any block state is touched, so a failure here needs no
            // rollback.
            prepared = ProcessVillagerTransfer.prepare(inputStack);
        } catch (RuntimeException exception) {
            this.mcaEvCompat$warnStartFailure(
                "Blocked MCA Converter input because its authoritative snapshot could not be prepared", exception);
            return true;
        }

        // Captured before install because the commit below shrinks the live apple, weakness and
        // villager stacks in this inventory.
        ItemStack[] inputBefore = this.mcaEvCompat$copyInventory(inputInventory);
        long timerBefore = this.timer;
        boolean materialsReservedBefore = this.mcaEvCompat$materialsReserved;

        try {
            // Install receives the proxy setter. A false result means Easy Villagers altered the
            // authoritative snapshot, which is turned into an exception so that the single catch
            // performs the rollback.
            if (!prepared.install(this, self::mcaEvCompat$setVillager)) {
                ItemStack actual = BlockVisualVillagers.getAuthoritativeMcaStack(this, ItemStack.EMPTY);
                throw new IllegalStateException(
                    "Easy Villagers changed the authoritative snapshot: " + prepared.describeMismatch(actual));
            }

            // Re-read after install and checked against the prepared fingerprint and for
            // completeness, so only a verified snapshot is ever charged materials.
            ItemStack committed = BlockVisualVillagers.getAuthoritativeMcaStack(this, ItemStack.EMPTY);
            if (!prepared.matches(committed)
                    || !CompatLogic.isCompleteStoredMcaVillagerStack(serverLevel, committed)) {
                throw new IllegalStateException(
                    "The committed snapshot failed validation: " + prepared.describeMismatch(committed));
            }
            // Materials are taken only after validation, and the inventory copy above restores
            // them if anything later throws.
            if (!this.mcaEvCompat$consumeConvertItems()) {
                throw new IllegalStateException("Converter materials disappeared before commit");
            }

            // The villager leaves the input only now. A timer of 1 makes the next tick count
            // onward from the start, and the reservation flag stops finalize from charging
            // materials again.
            inputStack.shrink(1);
            this.timer = 1L;
            this.mcaEvCompat$materialsReserved = true;
            this.mcaEvCompat$warnedInvalidMcaOutput = false;
            this.sync();
        } catch (RuntimeException exception) {
            this.mcaEvCompat$rollbackFailedStart(self, inputBefore, timerBefore, materialsReservedBefore);
            this.mcaEvCompat$warnStartFailure(
                "Blocked MCA Converter input because its transactional start could not be committed", exception);
            return true;
        }

        CompatLog.block("Started MCA Converter processing with isolated MCA snapshot {}",
            prepared.fingerprint());
        return true;
    }

    /**
     * Undoes a failed start: restores the input inventory, the flag and the timer, then empties
     * the proxy. If emptying the proxy throws, it falls back to committing an empty authoritative
     * stack. The finally block always clears the authoritative stack and attempts a sync, whose
     * failure is only logged.
     */
    @Unique
    private void mcaEvCompat$rollbackFailedStart(VillagerTileentityAccessor self, ItemStack[] inputBefore,
            long timerBefore, boolean materialsReservedBefore) {
        this.mcaEvCompat$restoreInventory(((ConverterTileentity) (Object) this).getInputInventory(), inputBefore);
        this.mcaEvCompat$materialsReserved = materialsReservedBefore;
        this.timer = timerBefore;
        try {
            self.mcaEvCompat$setVillager(ItemStack.EMPTY);
        } catch (RuntimeException cleanupFailure) {
            McaEvCompat.LOGGER.error("Could not clear Easy Villagers proxy after failed MCA Converter start",
                cleanupFailure);
            try {
                BlockVisualVillagers.commitAuthoritativeMcaStack(this, ItemStack.EMPTY);
            } catch (RuntimeException fallbackFailure) {
                cleanupFailure.addSuppressed(fallbackFailure);
                McaEvCompat.LOGGER.error("Fallback MCA Converter state cleanup also failed", fallbackFailure);
            }
        } finally {
            BlockVisualVillagers.setAuthoritativeMcaStack(this, ItemStack.EMPTY);
            try {
                this.sync();
            } catch (RuntimeException syncFailure) {
                McaEvCompat.LOGGER.error("Could not synchronize failed MCA Converter rollback", syncFailure);
            }
        }
    }

    /**
     * Undoes a failed finalize by restoring both inventories and all fields, then reinstalling the
     * authoritative stack and the proxy. If that throws, it falls back to committing the process
     * stack directly. Secondary failures are added as suppressed to the original exception, and
     * the first one is also logged on its own.
     */
    @Unique
    private void mcaEvCompat$rollbackFailedFinalization(VillagerTileentityAccessor self, ItemStack[] inputBefore,
            ItemStack[] outputBefore, long timerBefore, ItemStack proxyBefore, ItemStack processBefore,
            boolean warningBefore, boolean materialsReservedBefore, RuntimeException transactionFailure) {
        this.mcaEvCompat$restoreInventory(((ConverterTileentity) (Object) this).getInputInventory(), inputBefore);
        this.mcaEvCompat$restoreInventory(((ConverterTileentity) (Object) this).getOutputInventory(), outputBefore);
        this.timer = timerBefore;
        this.mcaEvCompat$warnedInvalidMcaOutput = warningBefore;
        this.mcaEvCompat$materialsReserved = materialsReservedBefore;
        RuntimeException rollbackFailure = null;
        try {
            BlockVisualVillagers.setAuthoritativeMcaStack(this, processBefore);
            self.mcaEvCompat$setVillager(proxyBefore.copy());
        } catch (RuntimeException exception) {
            rollbackFailure = exception;
            transactionFailure.addSuppressed(exception);
            try {
                BlockVisualVillagers.commitAuthoritativeMcaStack(this, processBefore.copy());
            } catch (RuntimeException fallbackFailure) {
                exception.addSuppressed(fallbackFailure);
                transactionFailure.addSuppressed(fallbackFailure);
            }
        }
        try {
            // Applied again after the proxy setter has run, so the block ends up with
            // processBefore as its authoritative stack whatever the setter did to it.
            BlockVisualVillagers.setAuthoritativeMcaStack(this, processBefore);
        } catch (RuntimeException exception) {
            transactionFailure.addSuppressed(exception);
            if (rollbackFailure == null) {
                rollbackFailure = exception;
            }
        }
        try {
            this.sync();
        } catch (RuntimeException exception) {
            transactionFailure.addSuppressed(exception);
            if (rollbackFailure == null) {
                rollbackFailure = exception;
            }
        }
        McaEvCompat.LOGGER.error(
            "Rolled back MCA Converter finalization after a transactional failure; "
                + "villager and materials were preserved",
            transactionFailure);
        if (rollbackFailure != null) {
            McaEvCompat.LOGGER.error(
                "MCA Converter rollback encountered an additional proxy or synchronization failure", rollbackFailure);
        }
    }

    /**
     * Copies each slot, so later shrinks on the live stacks do not alter the snapshot.
     */
    @Unique
    private ItemStack[] mcaEvCompat$copyInventory(Container source) {
        ItemStack[] copy = new ItemStack[source.getContainerSize()];
        for (int slot = 0; slot < source.getContainerSize(); slot++) {
            copy[slot] = source.getItem(slot).copy();
        }
        return copy;
    }

    /**
     * Sizes must match, or slots would be skipped or overrun. Copies are written so the snapshot
     * array stays unchanged if it is restored again.
     */
    @Unique
    private void mcaEvCompat$restoreInventory(Container destination, ItemStack[] source) {
        if (destination.getContainerSize() != source.length) {
            throw new IllegalStateException("Cannot restore MCA Converter inventory with a different size");
        }
        for (int slot = 0; slot < destination.getContainerSize(); slot++) {
            destination.setItem(slot, source[slot].copy());
        }
    }

    /**
     * Logs at most once until the warning flag is cleared by a successful start or finalize; a
     * null exception logs the message alone.
     */
    @Unique
    private void mcaEvCompat$warnStartFailure(String message, RuntimeException exception) {
        if (this.mcaEvCompat$warnedInvalidMcaOutput) {
            return;
        }
        if (exception == null) {
            McaEvCompat.LOGGER.warn(message);
        } else {
            McaEvCompat.LOGGER.warn(message, exception);
        }
        this.mcaEvCompat$warnedInvalidMcaOutput = true;
    }

    /**
     * Takes the first golden apple stack and the first weakness stack found and shrinks each live
     * stack by one. If either is missing it returns false and changes nothing.
     */
    private boolean mcaEvCompat$consumeConvertItems() {
        Container inputInventory = ((ConverterTileentity) (Object) this).getInputInventory();
        ItemStack appleStack = ItemStack.EMPTY;
        ItemStack weaknessStack = ItemStack.EMPTY;

        for (int i = 0; i < inputInventory.getContainerSize(); i++) {
            ItemStack stack = inputInventory.getItem(i);
            if (appleStack.isEmpty() && !stack.isEmpty() && stack.getItem() == Items.GOLDEN_APPLE) {
                appleStack = stack;
            }
            if (weaknessStack.isEmpty() && !stack.isEmpty()
                    && ConverterTileentity.isWeakness(ItemResource.of(stack))) {
                weaknessStack = stack;
            }
        }

        if (appleStack.isEmpty() || weaknessStack.isEmpty()) {
            return false;
        }

        appleStack.shrink(1);
        weaknessStack.shrink(1);
        return true;
    }

    /**
     * The same search as consumeConvertItems, but read only: it inspects copies and never shrinks
     * anything.
     */
    private boolean mcaEvCompat$hasConvertItems() {
        Container inputInventory = ((ConverterTileentity) (Object) this).getInputInventory();
        boolean hasApple = false;
        boolean hasWeakness = false;

        for (int i = 0; i < inputInventory.getContainerSize(); i++) {
            ItemStack stack = inputInventory.getItem(i).copy();
            hasApple |= !stack.isEmpty() && stack.getItem() == Items.GOLDEN_APPLE;
            hasWeakness |= !stack.isEmpty() && ConverterTileentity.isWeakness(ItemResource.of(stack));
        }

        return hasApple && hasWeakness;
    }

    /**
     * True only on the exact ticks where the stage changes, so the client receives three syncs per
     * conversion instead of one per tick.
     */
    private boolean mcaEvCompat$isSyncMilestone(long currentTimer) {
        return currentTimer == ConverterTileentity.getZombifyTime()
            || currentTimer == ConverterTileentity.getCureTime()
            || currentTimer == ConverterTileentity.getConvertTime();
    }

    private void setChanged() {
        ((SyncableTileentity) (Object) this).setChanged();
    }

    /**
     * Marks the block changed before sending, so the synced state is also saved.
     */
    private void sync() {
        this.setChanged();
        ((SyncableTileentity) (Object) this).sync();
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"), require = 1)
    private void mcaEvCompat$saveMaterialsReservation(ValueOutput output, CallbackInfo ci) {
        output.putBoolean(MCA_EV_COMPAT_MATERIALS_RESERVED, this.mcaEvCompat$materialsReserved);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"), require = 1)
    private void mcaEvCompat$loadMaterialsReservation(ValueInput input, CallbackInfo ci) {
        // Defaults to false when the key is absent from the saved data, which makes the next
        // finalize charge materials itself.
        this.mcaEvCompat$materialsReserved = input.getBooleanOr(MCA_EV_COMPAT_MATERIALS_RESERVED, false);
    }

    /**
     * Checks run in order: disabled, no villager input, not MCA, warned, empty MCA data, output
     * full, active, materials missing. When the block is empty, the first villager input is judged
     * in its place. The stage is ZOMBIFYING before the zombify time and CURING after it.
     */
    @Override
    public OperationStatus mcaEvCompat$operationStatus() {
        if (!CompatConfig.shouldEnableConverterCompatibility()) {
            return OperationStatus.of(OperationStatus.Reason.DISABLED);
        }
        Container input = ((ConverterTileentity) (Object) this).getInputInventory();
        Container output = ((ConverterTileentity) (Object) this).getOutputInventory();
        VillagerTileentityAccessor self =
                (VillagerTileentityAccessor) (Object) this;
        ItemStack stored = BlockVisualVillagers.getAuthoritativeMcaStack(this,
                self.mcaEvCompat$getStoredVillager());
        boolean hasVillager = self.mcaEvCompat$hasVillager();
        if (!hasVillager) {
            int villagerSlot =
                    EasyVillagersBlockCompat.findFirstEasyVillagerItemSlot(input);
            if (villagerSlot < 0) return OperationStatus.of(
                    OperationStatus.Reason.MISSING_INPUT);
            stored = input.getItem(villagerSlot).copy();
        }
        if (!CompatLogic.shouldHandleStack(stored)) return OperationStatus.NONE;
        if (this.mcaEvCompat$warnedInvalidMcaOutput) return OperationStatus
                .of(OperationStatus.Reason.INVALID_SNAPSHOT);
        CompoundTag data = CompatLogic.copyStoredMcaVillagerData(stored);
        if (data == null || data.isEmpty()) return OperationStatus
                .of(OperationStatus.Reason.INVALID_SNAPSHOT);
        int percentage =
                OperationStatus.percentage(this.timer, ConverterTileentity
                        .getFinalizeTime());
        OperationStatus.Stage stage = this.timer < ConverterTileentity
                .getZombifyTime()
                ? OperationStatus.Stage.ZOMBIFYING : OperationStatus.Stage.CURING;
        // Example: timer at or past the finalize time with every output slot occupied reports
        // OUTPUT_FULL at 100 with the COMPLETE stage.
        if (hasVillager && this.timer >= ConverterTileentity.getFinalizeTime()
                && EasyVillagersBlockCompat.findEmptySlot(output) < 0) {
            return new OperationStatus(OperationStatus.Reason.OUTPUT_FULL, 100,
                    OperationStatus.Stage.COMPLETE);
        }
        // By operator precedence this reads (villager and (reserved or not finalized)) or
        // materials present. A stored villager therefore reports PROCESSING with its percentage,
        // and an empty block with materials reports READY at 0.
        if (hasVillager && (this.mcaEvCompat$materialsReserved
                        || this.timer < ConverterTileentity.getFinalizeTime())
                || this.mcaEvCompat$hasConvertItems()) return new OperationStatus(
                        hasVillager ? OperationStatus.Reason.PROCESSING : OperationStatus
                                .Reason.READY, hasVillager ? percentage : 0, stage);
        return OperationStatus.of(OperationStatus.Reason.MISSING_MATERIALS);
    }
}
