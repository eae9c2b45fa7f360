/*
 * Checks which sound a trader plays when Easy Villagers asks for the villager ambient sound, under
 * layered config. The trader's own mode outranks the block idle mode, which outranks the default
 * MCA mode. Vanilla villagers are affected only when allowed, and a master switch hands every
 * sound back to Easy Villagers. Each test captures the sounds of a single playVillagerSound call.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.valdalix.mcaevcompat.config.CommonConfig;
import com.valdalix.mcaevcompat.config.StoredVillagerSoundMode;

import de.maxhenkel.easyvillagers.blocks.VillagerBlockBase;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentity;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class BlockSoundTest {
    /**
     * Sounds are expected half a block in from these coordinates, at the block's centre.
     */
    private static final BlockPos POS = new BlockPos(10, 64, -3);

    private final TestWorld world = new TestWorld();
    private final TraderTileentity trader = new TraderTileentity(POS, Blocks.STONE.defaultBlockState());

    BlockSoundTest() {
        world.level.setBlockEntity(trader);
    }

    @AfterEach
    void defaults() {
        // Loads the spec from a path that names no file, so the next test starts from the config
        // defaults, as the fresh-config test relies on.
        CommonConfig.SPEC.load(Path.of("no-such-config.toml"));
    }

    /**
     * Stores the villager, then moves game time on three ticks, the same step the second test
     * takes between a removal and the next insert.
     */
    private void hold(ItemStack villager) {
        trader.setVillager(villager);
        world.level.setGameTime(world.level.getGameTime() + 3);
    }

    private List<String> idleSound() {
        // Cleared first so the result holds only what this one call played, as sound ids in order.
        world.level.getPlayedSounds().clear();
        VillagerBlockBase.playVillagerSound(world.level, POS, SoundEvents.VILLAGER_AMBIENT);
        return world.level.getPlayedSounds().stream().map(s -> s.sound().location().toString()).toList();
    }

    @Test
    void blockModeWinsOverActionModeWhichWinsOverTheDefault() {
        // Male farmer: the default MUTED gives silence, the block idle mode EASY_VILLAGERS
        // overrides it with the vanilla ambient, and the trader mode MCA overrides both with the
        // male greet.
        hold(world.capture(world.mcaVillager(Gender.MALE, "minecraft:farmer", 1)));
        CommonConfig.ONLY_PLAY_STORED_VILLAGER_SOUNDS_ON_PLAYER_INTERACTION.set(false);
        CommonConfig.DEFAULT_MCA_STORED_VILLAGER_SOUND_MODE.set(StoredVillagerSoundMode.MUTED);
        assertEquals(List.of(), idleSound());
        CommonConfig.BLOCK_IDLE_SOUND_MODE.set(StoredVillagerSoundMode.EASY_VILLAGERS);
        assertEquals(List.of("minecraft:entity.villager.ambient"), idleSound());
        CommonConfig.TRADER_SOUND_MODE.set(StoredVillagerSoundMode.MCA);
        assertEquals(List.of("mca:villager.male.greet"), idleSound());
        // At the block centre.
        assertEquals(10.5, world.level.getPlayedSounds().get(0).x());
        // z is -3 + 0.5 = -2.5, as x is 10 + 0.5 = 10.5.
        assertEquals(-2.5, world.level.getPlayedSounds().get(0).z());
    }

    @Test
    void idleIsMutedOnAFreshConfigButAnInsertSpeaksAsMca() {
        // On defaults the idle call is silent, but after removing the villager and inserting a
        // female, the same call yields the female greet.
        hold(world.capture(world.mcaVillager(Gender.MALE, "minecraft:farmer", 1)));
        assertEquals(List.of(), idleSound());
        trader.removeVillager();
        world.level.setGameTime(world.level.getGameTime() + 3);
        trader.setVillager(world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1)));
        assertEquals(List.of("mca:villager.female.greet"), idleSound());
    }

    @Test
    void vanillaVillagerIsLeftAloneUnlessMutedAndAllowed() {
        // A vanilla villager keeps its ambient sound under MUTED until
        // AFFECT_VANILLA_STORED_VILLAGER_SOUNDS is set. MCA mode then still plays the vanilla
        // ambient, since there is no MCA voice to use.
        hold(world.vanillaItem());
        CommonConfig.TRADER_SOUND_MODE.set(StoredVillagerSoundMode.MUTED);
        assertEquals(List.of("minecraft:entity.villager.ambient"), idleSound());
        CommonConfig.AFFECT_VANILLA_STORED_VILLAGER_SOUNDS.set(true);
        assertEquals(List.of(), idleSound());
        CommonConfig.TRADER_SOUND_MODE.set(StoredVillagerSoundMode.MCA);
        assertEquals(List.of("minecraft:entity.villager.ambient"), idleSound());
    }

    @Test
    void masterSwitchOffLeavesEverySoundToEasyVillagers() {
        // Even with the trader set to MCA, turning off ENABLE_STORED_VILLAGER_SOUND_CONTROL gives
        // the plain vanilla ambient.
        CommonConfig.TRADER_SOUND_MODE.set(StoredVillagerSoundMode.MCA);
        CommonConfig.ENABLE_STORED_VILLAGER_SOUND_CONTROL.set(false);
        hold(world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1)));
        assertEquals(List.of("minecraft:entity.villager.ambient"), idleSound());
    }
}
