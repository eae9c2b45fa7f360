/*
 * Mixin into the villager block entity that keeps a second "visual" villager stack next to the
 * shadowed villager field. setVillager captures a copy of the incoming stack, and
 * getVillagerEntity registers the entity it returns with that copy in BlockVisualVillagers. The
 * two CompoundTag hooks save and restore the stack under "EasyMcaCompatVisualVillager". The paired
 * removeVillager hooks swap the returned stack for the remembered visual one. Every injection uses
 * require = 0, so Mixin skips a target it cannot find instead of failing.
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

@Mixin(targets = "de.maxhenkel.easyvillagers.blocks.tileentity.VillagerTileentity", remap = false)
public abstract class VillagerTileentityMixin {

    @Shadow
    protected ItemStack villager;

    /**
     * Visual stack for the villager currently held, starting as ItemStack.f_41583_; it is replaced
     * on set, on load and after each save merge.
     */
    @Unique
    private ItemStack easyMcaCompat$visualVillager = ItemStack.f_41583_;

    /**
     * Holds a copy only between the HEAD and RETURN hooks of removeVillager, and is reset at
     * RETURN.
     */
    @Unique
    private ItemStack easyMcaCompat$removedVisualVillager = ItemStack.f_41583_;

    @Inject(method = "setVillager", at = @At("HEAD"), require = 0)
    private void easyMcaCompat$captureVisualVillager(ItemStack stack, CallbackInfo ci) {
        // Runs at HEAD, so the copy is taken from the argument before setVillager's own body
        // handles it.
        easyMcaCompat$visualVillager = BlockVisualVillagers.copyVisualStack(stack);
    }

    @Inject(method = "getVillagerEntity", at = @At("RETURN"), require = 0)
    private void easyMcaCompat$registerVisualVillager(CallbackInfoReturnable<Object> cir) {
        // The return value arrives typed as Object and is cast to Entity before it is paired with
        // the current visual stack.
        BlockVisualVillagers.register((Entity) cir.getReturnValue(), easyMcaCompat$visualVillager);
    }

    @Inject(method = "m_183515_", at = @At("TAIL"), require = 0)
    private void easyMcaCompat$saveVisualVillager(CompoundTag tag, CallbackInfo ci) {
        // Merging before the write folds the villager field's current state into the visual stack,
        // so the saved copy and the in-memory field match.
        easyMcaCompat$visualVillager = BlockVisualVillagers.mergeEasyVillagerState(easyMcaCompat$visualVillager, villager);
        BlockVisualVillagers.writeVisualStack(tag, "EasyMcaCompatVisualVillager", easyMcaCompat$visualVillager);
    }

    @Inject(method = "m_142466_", at = @At("TAIL"), require = 0)
    private void easyMcaCompat$loadVisualVillager(CompoundTag tag, CallbackInfo ci) {
        ItemStack stack = BlockVisualVillagers.readVisualStack(tag, "EasyMcaCompatVisualVillager");
        // When the tag has no visual stack, the visual copy is rebuilt from the villager field the
        // target method has just loaded.
        easyMcaCompat$visualVillager = BlockVisualVillagers.hasVisualStack(stack)
                ? stack
                : BlockVisualVillagers.copyVisualStack(villager);
    }

    // Keep a copy of the visual stack before removal so it can replace the returned stack
    @Inject(method = "removeVillager", at = @At("HEAD"), require = 0)
    private void easyMcaCompat$rememberRemovedVisualVillager(CallbackInfoReturnable<ItemStack> cir) {
        // The copy is taken at HEAD, before removeVillager's body runs.
        easyMcaCompat$removedVisualVillager = easyMcaCompat$visualVillager.m_41777_();
    }

    @Inject(method = "removeVillager", at = @At("RETURN"), cancellable = true, require = 0)
    private void easyMcaCompat$returnRemovedVisualVillager(CallbackInfoReturnable<ItemStack> cir) {
        // If nothing was remembered, the target's own return value is left unchanged.
        if (BlockVisualVillagers.hasVisualStack(easyMcaCompat$removedVisualVillager)) {
            easyMcaCompat$removedVisualVillager = BlockVisualVillagers.mergeEasyVillagerState(
                    easyMcaCompat$removedVisualVillager,
                    cir.getReturnValue()
            );
            cir.setReturnValue(easyMcaCompat$removedVisualVillager);
        }

        // Reset every time so a stale stack cannot carry into a later removal.
        easyMcaCompat$removedVisualVillager = ItemStack.f_41583_;
    }
}
