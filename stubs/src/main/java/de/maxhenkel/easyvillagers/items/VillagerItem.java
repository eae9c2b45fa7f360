// Stand-in for Easy Villagers's VillagerItem: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.items;

import de.maxhenkel.easyvillagers.blocks.VillagerBlockBase;
import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;

/** A villager carried as an item; placed back as a vanilla villager. */
public class VillagerItem extends Item {
    public VillagerItem() {
        super(1);
        DispenserBlock.registerBehavior(this, (source, stack) -> {
            Direction facing = source.state().getValue(DispenserBlock.FACING);
            BlockPos target = source.pos().relative(facing);
            spawnVillager(source.level(), target, stack, facing.toYRot());
            stack.shrink(1);
            return stack;
        });
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos();
        BlockPos target = level.getBlockState(pos).getShape(level, pos).isEmpty() ? pos : pos.relative(context.getClickedFace());
        spawnVillager(level, target, stack, 0.0F);
        stack.shrink(1);
        return InteractionResult.CONSUME;
    }

    private static void spawnVillager(Level level, BlockPos pos, ItemStack stack, float yRot) {
        VillagerData data = stack.get(ModItems.VILLAGER_DATA_COMPONENT);
        Villager villager = new Villager(EntityType.VILLAGER, level);
        if (data != null) {
            data.loadInto(villager, stack);
        }
        villager.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        level.addFreshEntity(villager);
    }

    /** A player carrying the villager now and then hears it. */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        VillagerBlockBase.playRandomVillagerSound(player, SoundEvents.VILLAGER_AMBIENT);
    }
}
