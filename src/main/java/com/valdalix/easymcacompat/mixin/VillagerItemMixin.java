package com.valdalix.easymcacompat.mixin;

import com.valdalix.easymcacompat.CompatLogic;
import com.valdalix.easymcacompat.VisualHints;

import java.util.List;

import net.minecraft.core.BlockSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "de.maxhenkel.easyvillagers.items.VillagerItem", remap = false)
public abstract class VillagerItemMixin {
    /**
     * For MCA stacks, setting the return value cancels the original placement. Other stacks run
     * unchanged.
     */
    @Inject(method = "m_6225_", at = @At("HEAD"), cancellable = true, require = 0)
    private void easyMcaCompat$useOn(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        if (!CompatLogic.shouldHandleStack(context.m_43722_())) {
            return;
        }

        cir.setReturnValue(CompatLogic.placeMcaVillager(context));
    }

    /**
     * Targets the lambda that the item's constructor registers, matched by its generated name.
     * With require = 0, a rename only disables this hook.
     */
    @Inject(method = "lambda$new$0", at = @At("HEAD"), cancellable = true, require = 0)
    private void easyMcaCompat$dispense(BlockSource blockSource, ItemStack stack, CallbackInfoReturnable<ItemStack> cir) {
        if (!CompatLogic.shouldHandleStack(stack)) {
            return;
        }

        cir.setReturnValue(CompatLogic.dispenseMcaVillager(blockSource, stack));
    }

    /**
     * Runs at TAIL, so the added hints appear after the original tooltip lines.
     */
    @Inject(method = "m_7373_", at = @At("TAIL"), require = 0)
    private void easyMcaCompat$appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag, CallbackInfo ci) {
        VisualHints.appendTooltip(stack, tooltip);
    }
}
