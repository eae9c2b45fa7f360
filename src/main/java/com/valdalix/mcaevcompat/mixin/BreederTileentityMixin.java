/*
 * Keeps a second, "visual" copy of each breeder parent stack next to the Easy Villagers slots, and
 * routes breeding and removal through it. Inserting a parent captures the copy, and fetching a
 * parent entity registers that copy for the client view. Saving and loading persist both copies
 * under their own keys, and removing a parent returns the snapshot merged with the slot's state
 * instead of the plain stack. Breeding goes to EasyVillagersBlockCompat first and cancels the
 * original unless it answers PASS. Every hook except the redirect and the index getter does
 * nothing while breeder compatibility is disabled.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.EasyVillagersBlockCompat;
import com.valdalix.mcaevcompat.McaBreederVisualHolder;
import com.valdalix.mcaevcompat.McaSoundCompat;
import com.valdalix.mcaevcompat.OperationFailures;
import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;
import com.valdalix.mcaevcompat.config.CompatConfig;

import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;
import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity", remap = false)
public abstract class BreederTileentityMixin implements McaBreederVisualHolder, OperationStatusSource {
    @Shadow protected ItemStack villager1;
    @Shadow protected ItemStack villager2;
    @Shadow protected EasyVillagerEntity villagerEntity1;
    @Shadow protected EasyVillagerEntity villagerEntity2;

    /**
     * Copy of parent 1 taken at insert time; it starts EMPTY and is reset to EMPTY when the parent
     * is removed with compatibility enabled.
     */
    @Unique
    private ItemStack mcaEvCompat$visualVillager1 = ItemStack.EMPTY;
    @Unique
    private ItemStack mcaEvCompat$visualVillager2 = ItemStack.EMPTY;
    /**
     * Snapshot that exists only between the HEAD and RETURN of removeVillager1; the RETURN hook
     * always resets it to EMPTY.
     */
    @Unique
    private ItemStack mcaEvCompat$removedVisualVillager1 = ItemStack.EMPTY;
    @Unique
    private ItemStack mcaEvCompat$removedVisualVillager2 = ItemStack.EMPTY;

    @Override
    public ItemStack mcaEvCompat$getBreederVisualVillager(int parentIndex) {
        // Returns copies, so callers cannot change the stored stacks; any index other than 0 or 1
        // yields EMPTY.
        return switch (parentIndex) {
            case 0 -> mcaEvCompat$visualVillager1.copy();
            case 1 -> mcaEvCompat$visualVillager2.copy();
            default -> ItemStack.EMPTY;
        };
    }

    @Inject(method = "tryBreed()V", at = @At("HEAD"), cancellable = true, require = 1)
    private void mcaEvCompat$breedMcaChild(CallbackInfo ci) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) {
            return;
        }
        BreederTileentity self = (BreederTileentity) (Object) this;
        // Prefers the visual copies as parents and falls back to the plain slots, see
        // mcaEvCompat$parent.
        EasyVillagersBlockCompat.BreederResult result = EasyVillagersBlockCompat.tryBreedMcaChild(self,
                mcaEvCompat$parent(0), mcaEvCompat$parent(1),
                self.getFoodInventory(), self.getOutputInventory());
        // Only SUCCESS triggers particles, marking dirty and client sync; any other non-PASS
        // result still cancels the original tryBreed, but with no visible effect.
        if (result == EasyVillagersBlockCompat.BreederResult.SUCCESS) {
            self.spawnParticles();
            self.setChanged();
            self.sync();
        }
        // PASS is the only result that lets the Easy Villagers breeding logic run as usual.
        if (result != EasyVillagersBlockCompat.BreederResult.PASS) {
            ci.cancel();
        }
    }

    /**
     * HEAD runs before the original stores the stack, so the copy is taken from the argument as
     * inserted.
     */
    @Inject(method = "setVillager1(Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), require = 1)
    private void mcaEvCompat$captureVisualVillager1(ItemStack stack, CallbackInfo ci) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        mcaEvCompat$visualVillager1 = BlockVisualVillagers.copyVisualStack(stack);
        // Sound tracking is told about the insert at the same moment as the capture, using the
        // uncopied argument.
        McaSoundCompat.rememberInsertedBlockVillager((BlockEntity) (Object) this, stack);
    }

    @Inject(method = "setVillager2(Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), require = 1)
    private void mcaEvCompat$captureVisualVillager2(ItemStack stack, CallbackInfo ci) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        mcaEvCompat$visualVillager2 = BlockVisualVillagers.copyVisualStack(stack);
        McaSoundCompat.rememberInsertedBlockVillager((BlockEntity) (Object) this, stack);
    }

    @Inject(method = "getVillagerEntity1()Lde/maxhenkel/easyvillagers/entity/EasyVillagerEntity;",
            at = @At("RETURN"), require = 1)
    private void mcaEvCompat$registerVisualVillager1(CallbackInfoReturnable<Object> cir) {
        // The entity check comes before the config check, so no registration happens when the
        // client view needs no refresh.
        if (!BlockVisualVillagers.shouldRefreshClientView((Entity) cir.getReturnValue())) return;
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        // Pairs the returned parent entity with the copy captured at insert for parent 1.
        BlockVisualVillagers.register((Entity) cir.getReturnValue(), mcaEvCompat$visualVillager1);
    }

    @Inject(method = "getVillagerEntity2()Lde/maxhenkel/easyvillagers/entity/EasyVillagerEntity;",
            at = @At("RETURN"), require = 1)
    private void mcaEvCompat$registerVisualVillager2(CallbackInfoReturnable<Object> cir) {
        if (!BlockVisualVillagers.shouldRefreshClientView((Entity) cir.getReturnValue())) return;
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        BlockVisualVillagers.register((Entity) cir.getReturnValue(), mcaEvCompat$visualVillager2);
    }

    /**
     * TAIL runs after the original has written its own slots, so the extra keys are added next to
     * them.
     */
    @Inject(method = "saveAdditional(Lnet/minecraft/world/level/storage/ValueOutput;)V",
            at = @At("TAIL"), require = 1)
    private void mcaEvCompat$saveVisualVillagers(ValueOutput output, CallbackInfo ci) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) {
            return;
        }
        // Folds the slot's current Easy Villagers state into the copy before writing; the merged
        // copy also replaces the field, so later reads see the same stack that was saved.
        mcaEvCompat$visualVillager1 = BlockVisualVillagers.mergeEasyVillagerState(
                mcaEvCompat$visualVillager1, villager1);
        mcaEvCompat$visualVillager2 = BlockVisualVillagers.mergeEasyVillagerState(
                mcaEvCompat$visualVillager2, villager2);
        BlockVisualVillagers.writeVisualStack(output, "EasyMcaCompatVisualVillager1",
                mcaEvCompat$visualVillager1);
        BlockVisualVillagers.writeVisualStack(output, "EasyMcaCompatVisualVillager2",
                mcaEvCompat$visualVillager2);
    }

    /**
     * TAIL runs after the original has loaded villager1 and villager2, so the fallbacks below read
     * the freshly loaded slots.
     */
    @Inject(method = "loadAdditional(Lnet/minecraft/world/level/storage/ValueInput;)V",
            at = @At("TAIL"), require = 1)
    private void mcaEvCompat$loadVisualVillagers(ValueInput input, CallbackInfo ci) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) {
            return;
        }
        ItemStack visualStack1 = BlockVisualVillagers.readVisualStack(
                input, "EasyMcaCompatVisualVillager1");
        // A save without a usable visual entry falls back to a copy of the loaded slot, so both
        // visual fields are set from here on.
        mcaEvCompat$visualVillager1 = BlockVisualVillagers.hasVisualStack(visualStack1)
                ? visualStack1
                : BlockVisualVillagers.copyVisualStack(villager1);
        ItemStack visualStack2 = BlockVisualVillagers.readVisualStack(
                input, "EasyMcaCompatVisualVillager2");
        mcaEvCompat$visualVillager2 = BlockVisualVillagers.hasVisualStack(visualStack2)
                ? visualStack2
                : BlockVisualVillagers.copyVisualStack(villager2);

        // If the original left a slot empty, a parent may be rebuilt from the visual copy.
        ItemStack recoveredVillager1 = BlockVisualVillagers.recoverMissingBreederParent(
                villager1, mcaEvCompat$visualVillager1);
        // The slot is replaced only when it was empty and recovery produced a stack; an occupied
        // slot is never overwritten.
        if (villager1.isEmpty() && !recoveredVillager1.isEmpty()) {
            villager1 = recoveredVillager1;
            // Drops the cached entity so it no longer belongs to the stack that was just replaced.
            villagerEntity1 = null;
        }

        ItemStack recoveredVillager2 = BlockVisualVillagers.recoverMissingBreederParent(
                villager2, mcaEvCompat$visualVillager2);
        if (villager2.isEmpty() && !recoveredVillager2.isEmpty()) {
            villager2 = recoveredVillager2;
            villagerEntity2 = null;
        }
    }

    // The second removeVillager1() call in loadAdditional is meant to clear the second parent
    @Redirect(method = "loadAdditional(Lnet/minecraft/world/level/storage/ValueInput;)V",
            at = @At(value = "INVOKE",
                    target = "Lde/maxhenkel/easyvillagers/blocks/tileentity/BreederTileentity;removeVillager1()Lnet/minecraft/world/item/ItemStack;",
                    ordinal = 1),
            require = 1)
    private ItemStack mcaEvCompat$removeMissingSecondParent(BreederTileentity breeder) {
        // Calling removeVillager2 here also runs the HEAD and RETURN hooks for parent 2 below, so
        // its snapshot and sound tracking follow this call too.
        return breeder.removeVillager2();
    }

    @Inject(method = "removeVillager1()Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), require = 1)
    private void mcaEvCompat$rememberRemovedVisualVillager1(CallbackInfoReturnable<ItemStack> cir) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        // Taken at HEAD because the RETURN hook clears the visual field and the original removal
        // empties the slot; without this copy the visual data would be lost.
        mcaEvCompat$removedVisualVillager1 = mcaEvCompat$visualVillager1.copy();
        McaSoundCompat.rememberRemovedBlockVillager(
                (BlockEntity) (Object) this, mcaEvCompat$removedVisualVillager1);
    }

    @Inject(method = "removeVillager2()Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), require = 1)
    private void mcaEvCompat$rememberRemovedVisualVillager2(CallbackInfoReturnable<ItemStack> cir) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        mcaEvCompat$removedVisualVillager2 = mcaEvCompat$visualVillager2.copy();
        McaSoundCompat.rememberRemovedBlockVillager(
                (BlockEntity) (Object) this, mcaEvCompat$removedVisualVillager2);
    }

    /**
     * cancellable = true is needed for setReturnValue to replace the stack the original returns.
     */
    @Inject(method = "removeVillager1()Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"),
            cancellable = true, require = 1)
    private void mcaEvCompat$returnRemovedVisualVillager1(CallbackInfoReturnable<ItemStack> cir) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        // When there is no snapshot, the original return value is kept unchanged.
        if (BlockVisualVillagers.hasVisualStack(mcaEvCompat$removedVisualVillager1)) {
            // Merges the state carried by the original's returned stack into the snapshot, so the
            // stack handed out keeps both the visual data and the slot state.
            mcaEvCompat$removedVisualVillager1 = BlockVisualVillagers.mergeEasyVillagerState(
                    mcaEvCompat$removedVisualVillager1, cir.getReturnValue());
            cir.setReturnValue(mcaEvCompat$removedVisualVillager1);
        }
        // Both fields are cleared whether or not a snapshot existed, so the next insert starts
        // from EMPTY.
        mcaEvCompat$removedVisualVillager1 = ItemStack.EMPTY;
        mcaEvCompat$visualVillager1 = ItemStack.EMPTY;
    }

    @Inject(method = "removeVillager2()Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"),
            cancellable = true, require = 1)
    private void mcaEvCompat$returnRemovedVisualVillager2(CallbackInfoReturnable<ItemStack> cir) {
        if (!CompatConfig.shouldEnableBreederCompatibility()) return;

        // When there is no snapshot, the original return value is kept unchanged.
        if (BlockVisualVillagers.hasVisualStack(mcaEvCompat$removedVisualVillager2)) {
            mcaEvCompat$removedVisualVillager2 = BlockVisualVillagers.mergeEasyVillagerState(
                    mcaEvCompat$removedVisualVillager2, cir.getReturnValue());
            cir.setReturnValue(mcaEvCompat$removedVisualVillager2);
        }
        // Both fields are cleared whether or not a snapshot existed, so the next insert starts
        // from EMPTY.
        mcaEvCompat$removedVisualVillager2 = ItemStack.EMPTY;
        mcaEvCompat$visualVillager2 = ItemStack.EMPTY;
    }

    @Unique
    private ItemStack mcaEvCompat$parent(int index) {
        ItemStack visual = index == 0 ? mcaEvCompat$visualVillager1 : mcaEvCompat$visualVillager2;
        return BlockVisualVillagers.hasVisualStack(visual)
                ? visual
                : (index == 0 ? villager1 : villager2);
    }

    @Override
    public OperationStatus mcaEvCompat$operationStatus() {
        if (!CompatConfig.shouldEnableBreederCompatibility()) {
            return OperationStatus.of(OperationStatus.Reason.DISABLED);
        }
        BreederTileentity self = (BreederTileentity) (Object) this;
        ItemStack parent1 = mcaEvCompat$parent(0);
        ItemStack parent2 = mcaEvCompat$parent(1);
        // Uses the same parent choice as mcaEvCompat$breedMcaChild, so the status matches what a
        // breed attempt would see.
        OperationStatus.Reason current = EasyVillagersBlockCompat.breedingStatus(
                parent1, parent2, self.getFoodInventory(), self.getOutputInventory());
        // Only READY is downgraded to INVALID_SNAPSHOT, and only when OperationFailures reports a
        // match for this block and these two parents; every other reason passes through unchanged.
        if (current == OperationStatus.Reason.READY
                && OperationFailures.matches(this, parent1, parent2)) {
            current = OperationStatus.Reason.INVALID_SNAPSHOT;
        }
        return OperationStatus.of(current);
    }
}
