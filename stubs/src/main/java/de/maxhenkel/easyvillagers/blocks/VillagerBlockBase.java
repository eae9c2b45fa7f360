// Stand-in for Easy Villagers's VillagerBlockBase: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The base of Easy Villagers' villager blocks. */
public abstract class VillagerBlockBase extends Block {
    /** The generic villager sound of a block, at the block. */
    public static void playVillagerSound(Level level, BlockPos pos, SoundEvent sound) {
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** Now and then (one tick in 200 of the level's time) a villager sound for a player carrying a villager item, at the player. */
    public static void playRandomVillagerSound(ServerPlayer player, SoundEvent sound) {
        if (player.level().getGameTime() % 200 == 0) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
    }
}
