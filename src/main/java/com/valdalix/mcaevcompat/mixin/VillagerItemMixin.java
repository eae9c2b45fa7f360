/*
 * Routes three VillagerItem paths to CompatLogic and McaSoundCompat: using the item on a block
 * through useOn, dispensing through the lambda$new$0 body, and the random sound while the item is
 * carried. For stacks that CompatLogic does not handle, useOn and the dispenser body run
 * unchanged.
 */
package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.McaSoundCompat;

import de.maxhenkel.easyvillagers.blocks.VillagerBlockBase;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "de.maxhenkel.easyvillagers.items.VillagerItem", remap = false)
public abstract class VillagerItemMixin {
    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true, require = 0)
    private void easyMcaCompat$useOn(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        if (!CompatLogic.shouldHandleStack(context.getItemInHand())) {
            return;
        }

        // Setting a return value on a cancellable CallbackInfoReturnable ends useOn here, so the
        // original placement never runs for handled stacks.
        cir.setReturnValue(CompatLogic.placeMcaVillager(context));
    }

    /**
     * The lambda is matched by its name lambda$new$0. With require = 0, a missing match only
     * leaves handled stacks to the original dispensing.
     */
    @Inject(method = "lambda$new$0", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyMcaCompat$dispense(BlockSource blockSource, ItemStack stack, CallbackInfoReturnable<ItemStack> cir) {
        if (!CompatLogic.shouldHandleStack(stack)) {
            return;
        }

        cir.setReturnValue(CompatLogic.dispenseMcaVillager(blockSource, stack));
    }

    /**
     * The carried villager's random sound goes through the MCA sound rules; the original plays
     * only when they leave it to Easy Villagers.
     */
    @Redirect(method = "inventoryTick", at = @At(value = "INVOKE",
            target = "Lde/maxhenkel/easyvillagers/blocks/VillagerBlockBase;playRandomVillagerSound(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/sounds/SoundEvent;)V"),
            require = 0)
    private void easyMcaCompat$inventorySound(ServerPlayer player, SoundEvent sound, ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // The parameters after player and sound are inventoryTick's own arguments, which the
        // redirect handler receives so that the carried stack can be passed on to
        // handleInventorySound.
        if (!McaSoundCompat.handleInventorySound(player, stack, sound)) {
            VillagerBlockBase.playRandomVillagerSound(player, sound);
        }
    }
}
