/*
 * Keeps a visual copy of each of the breeder's two villager stacks next to the block's own
 * villager1 and villager2. Copies are taken when setVillager1 or setVillager2 runs. Each copy is
 * paired in BlockVisualVillagers with the entity returned from getVillagerEntity1 or
 * getVillagerEntity2, written to and read from the block's tag under two extra keys, and returned
 * in place of the normal result when a villager is removed. Slot 1 and slot 2 use identical,
 * independent logic.
 */
package com.valdalix.easymcacompat.mixin;

import com.valdalix.easymcacompat.BlockVisualVillagers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity", remap = false)
public abstract class BreederTileentityMixin {
    @Shadow
    protected ItemStack villager1;

    @Shadow
    protected ItemStack villager2;

    /**
     * The visual copy for slot 1, replaced whenever setVillager1 runs or the block's tag is read,
     * and starting as f_41583_.
     */
    @Unique
    private ItemStack easyMcaCompat$visualVillager1 = ItemStack.f_41583_;

    @Unique
    private ItemStack easyMcaCompat$visualVillager2 = ItemStack.f_41583_;

    /**
     * Holds slot 1's visual copy only between the HEAD and RETURN injections of removeVillager1.
     */
    @Unique
    private ItemStack easyMcaCompat$removedVisualVillager1 = ItemStack.f_41583_;

    @Unique
    private ItemStack easyMcaCompat$removedVisualVillager2 = ItemStack.f_41583_;

    @Inject(method = "setVillager1", at = @At("HEAD"), require = 0)
    private void easyMcaCompat$captureVisualVillager1(ItemStack stack, CallbackInfo ci) {
        // At HEAD, this sees the stack exactly as passed in, before the original setVillager1 body
        // runs.
        this.easyMcaCompat$visualVillager1 = BlockVisualVillagers.copyVisualStack(stack);
    }

    @Inject(method = "setVillager2", at = @At("HEAD"), require = 0)
    private void easyMcaCompat$captureVisualVillager2(ItemStack stack, CallbackInfo ci) {
        this.easyMcaCompat$visualVillager2 = BlockVisualVillagers.copyVisualStack(stack);
    }

    @Inject(method = "getVillagerEntity1", at = @At("RETURN"), require = 0)
    private void easyMcaCompat$registerVisualVillager1(CallbackInfoReturnable<Object> cir) {
        // Pairs the entity that getVillagerEntity1 returns with slot 1's current visual copy, so
        // the client renderer can look that copy up for the entity.
        BlockVisualVillagers.register((Entity) cir.getReturnValue(), this.easyMcaCompat$visualVillager1);
    }

    @Inject(method = "getVillagerEntity2", at = @At("RETURN"), require = 0)
    private void easyMcaCompat$registerVisualVillager2(CallbackInfoReturnable<Object> cir) {
        BlockVisualVillagers.register((Entity) cir.getReturnValue(), this.easyMcaCompat$visualVillager2);
    }

    @Inject(method = "m_183515_", at = @At("TAIL"), require = 0)
    private void easyMcaCompat$saveVisualVillagers(CompoundTag tag, CallbackInfo ci) {
        // Runs at TAIL of m_183515_, after the original has written its data. Each copy is merged
        // with the live villager1 or villager2, and the merged stack also replaces the in-memory
        // field before it is written.
        this.easyMcaCompat$visualVillager1 = BlockVisualVillagers.mergeEasyVillagerState(this.easyMcaCompat$visualVillager1, this.villager1);
        this.easyMcaCompat$visualVillager2 = BlockVisualVillagers.mergeEasyVillagerState(this.easyMcaCompat$visualVillager2, this.villager2);

        BlockVisualVillagers.writeVisualStack(tag, "EasyMcaCompatVisualVillager1", this.easyMcaCompat$visualVillager1);
        BlockVisualVillagers.writeVisualStack(tag, "EasyMcaCompatVisualVillager2", this.easyMcaCompat$visualVillager2);
    }

    @Inject(method = "m_142466_", at = @At("TAIL"), require = 0)
    private void easyMcaCompat$loadVisualVillagers(CompoundTag tag, CallbackInfo ci) {
        // Runs at TAIL of m_142466_. If the tag holds no usable visual under the key, the field
        // falls back to a copy of villager1 as the original method left it, so blocks saved
        // without these keys still get a visual.
        ItemStack visual1 = BlockVisualVillagers.readVisualStack(tag, "EasyMcaCompatVisualVillager1");
        this.easyMcaCompat$visualVillager1 = BlockVisualVillagers.hasVisualStack(visual1)
                ? visual1
                : BlockVisualVillagers.copyVisualStack(this.villager1);

        ItemStack visual2 = BlockVisualVillagers.readVisualStack(tag, "EasyMcaCompatVisualVillager2");
        this.easyMcaCompat$visualVillager2 = BlockVisualVillagers.hasVisualStack(visual2)
                ? visual2
                : BlockVisualVillagers.copyVisualStack(this.villager2);
    }

    @Inject(method = "removeVillager1", at = @At("HEAD"), require = 0)
    private void easyMcaCompat$rememberRemovedVisualVillager1(CallbackInfoReturnable<ItemStack> cir) {
        // Captured at HEAD, before the original removeVillager1 body runs, so the RETURN hook has
        // the visual as it was before removal.
        this.easyMcaCompat$removedVisualVillager1 = this.easyMcaCompat$visualVillager1.m_41777_();
    }

    @Inject(method = "removeVillager2", at = @At("HEAD"), require = 0)
    private void easyMcaCompat$rememberRemovedVisualVillager2(CallbackInfoReturnable<ItemStack> cir) {
        this.easyMcaCompat$removedVisualVillager2 = this.easyMcaCompat$visualVillager2.m_41777_();
    }

    @Inject(method = "removeVillager1", at = @At("RETURN"), cancellable = true, require = 0)
    private void easyMcaCompat$returnRemovedVisualVillager1(CallbackInfoReturnable<ItemStack> cir) {
        // The result is replaced only when a visual was recorded. It is merged with the stack the
        // original returned, and the merged stack becomes the return value. Otherwise the original
        // result passes through.
        if (BlockVisualVillagers.hasVisualStack(this.easyMcaCompat$removedVisualVillager1)) {
            this.easyMcaCompat$removedVisualVillager1 = BlockVisualVillagers.mergeEasyVillagerState(this.easyMcaCompat$removedVisualVillager1, cir.getReturnValue());
            cir.setReturnValue(this.easyMcaCompat$removedVisualVillager1);
        }

        // Reset on every return, so a later removal cannot reuse this copy.
        this.easyMcaCompat$removedVisualVillager1 = ItemStack.f_41583_;
    }

    @Inject(method = "removeVillager2", at = @At("RETURN"), cancellable = true, require = 0)
    private void easyMcaCompat$returnRemovedVisualVillager2(CallbackInfoReturnable<ItemStack> cir) {
        if (BlockVisualVillagers.hasVisualStack(this.easyMcaCompat$removedVisualVillager2)) {
            this.easyMcaCompat$removedVisualVillager2 = BlockVisualVillagers.mergeEasyVillagerState(this.easyMcaCompat$removedVisualVillager2, cir.getReturnValue());
            cir.setReturnValue(this.easyMcaCompat$removedVisualVillager2);
        }

        this.easyMcaCompat$removedVisualVillager2 = ItemStack.f_41583_;
    }
}
