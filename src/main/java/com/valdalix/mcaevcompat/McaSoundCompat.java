/*
 * Decides whether the sound for a villager stored by Easy Villagers should play as is, be muted,
 * or be swapped for an MCA voice line, and plays the swap. Every entry point reduces its case to a
 * villager (an item stack or an entity), an action and a block type, then runs the shared mode
 * resolver, which reads CompatConfig. Block sounds have two steps: the insert and remove hooks
 * first record the moved villager under the block's position, and the next block sound there
 * within a short tick window uses that record instead of the block's current contents. The chosen
 * MCA sound depends on age (baby laugh), voice (female or male) and the kind of the original
 * sound.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.config.CompatConfig;
import com.valdalix.mcaevcompat.config.StoredVillagerSoundMode;
import com.valdalix.mcaevcompat.mixin.VillagerTileentityAccessor;

import de.maxhenkel.easyvillagers.EasyVillagersMod;
import de.maxhenkel.easyvillagers.blocks.VillagerBlockBase;
import de.maxhenkel.easyvillagers.blocks.tileentity.AutoTraderTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.FarmerTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.InventoryViewerTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.IronFarmTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentityBase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.conczin.mca.entity.VillagerLike;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class McaSoundCompat {
    /**
     * How many game ticks a remembered insert or remove stays valid: with 2, an entry stored at
     * tick 100 is still used at tick 102 but dropped at tick 103.
     */
    private static final long PENDING_BLOCK_SOUND_TICKS = 2L;
    // Villagers recently inserted into or removed from a block, so the block's next sound can be attributed to them
    private static final Map<Level, Map<BlockPos, PendingSoundStack>> PENDING_BLOCK_SOUNDS = new WeakHashMap<>();
    /**
     * Caches registry lookups by path under the mca namespace; computeIfAbsent stores nothing when
     * the lookup returns null, so a missing sound is looked up again on each call.
     */
    private static final Map<String, SoundEvent> MCA_SOUND_CACHE = new HashMap<>();

    private McaSoundCompat() {
    }

    /**
     * Public form without a level; returns null when the stack is not in MCA mode or carries no
     * MCA data, so the caller keeps its own sound.
     */
    public static SoundEvent resolveStoredVillagerSound(ItemStack stack, SoundEvent originalSound) {
        return resolveStoredVillagerSound(stack, originalSound, null);
    }

    private static SoundEvent resolveStoredVillagerSound(ItemStack stack, SoundEvent originalSound, Level level) {
        if (resolveSoundMode(stack, SoundAction.INVENTORY, SoundBlock.UNKNOWN)
                != StoredVillagerSoundMode.MCA) {
            return null;
        }

        CompoundTag villagerData = McaVillagerCompat.getStoredMcaData(stack);
        if (villagerData == null) {
            return null;
        }

        SoundEvent mcaSound = resolveMcaSound(stack, villagerData, SoundKind.fromOriginalSound(originalSound), level);
        // If the registry gives no sound for the chosen path, the mca silent sound is returned, so
        // an MCA-mode stack is never left with the original Easy Villagers sound.
        return mcaSound == null ? getMcaSound("silent") : mcaSound;
    }

    /**
     * Returns false to leave the sound to the caller, and true when it was dealt with here, either
     * muted or replaced.
     */
    public static boolean handleInventorySound(Player player, ItemStack stack, SoundEvent originalSound) {
        StoredVillagerSoundMode mode = resolveSoundMode(stack, SoundAction.INVENTORY, SoundBlock.UNKNOWN);
        if (mode == StoredVillagerSoundMode.EASY_VILLAGERS) {
            return false;
        }

        if (mode == StoredVillagerSoundMode.MUTED) {
            return true;
        }

        SoundEvent replacement = resolveStoredVillagerSound(
                stack,
                originalSound,
                player == null ? null : player.level()
        );
        // MCA mode with no stored MCA data still returns true, so the original sound is suppressed
        // without a replacement.
        if (replacement == null) {
            return true;
        }

        // Only a server player gets the replacement played; on any other side the call still
        // reports the sound as handled.
        if (player instanceof ServerPlayer serverPlayer) {
            VillagerBlockBase.playRandomVillagerSound(serverPlayer, replacement);
        }

        return true;
    }

    /**
     * True only when sounds are controlled for this entity, the player is sneaking and Easy
     * Villagers right-click pickup is on; a non-Villager entity counts as a non-MCA villager here.
     */
    public static boolean shouldSkipMcaInteractionDuringPickup(Entity entity, Player player) {
        StoredVillagerSoundMode mode = resolveSoundMode(entity, SoundAction.PICKUP_FROM_WORLD, SoundBlock.UNKNOWN);
        return mode != StoredVillagerSoundMode.EASY_VILLAGERS
                && player != null
                && player.isShiftKeyDown()
                && isEasyVillagersRightClickPickupEnabled();
    }

    public static void playPickupSound(Villager villager) {
        if (resolveSoundMode(villager, SoundAction.PICKUP_FROM_WORLD, SoundBlock.UNKNOWN)
                != StoredVillagerSoundMode.MCA) {
            return;
        }

        // Pickup always uses the positive kind, so an adult plays its yes line and a baby its
        // laugh.
        SoundEvent sound = resolveMcaEntitySound(villager, SoundKind.POSITIVE);
        if (sound != null) {
            villager.playSound(sound, 1.0F, 1.0F);
        }
    }

    /**
     * A pending record for this position takes priority, with its own stack, action and block;
     * without one, all three are inferred from the block entity and the original sound. The
     * pending entry is removed even if it turns out to be expired.
     */
    public static boolean playStoredBlockSound(Level level, BlockPos pos, SoundEvent originalSound) {
        BlockEntity blockEntity = level == null || pos == null ? null : level.getBlockEntity(pos);
        PendingSoundStack pending = takePendingBlockSound(level, pos);
        SoundBlock block = pending == null ? identifyBlock(blockEntity) : pending.block;
        SoundAction action = pending == null ? inferBlockAction(originalSound, block) : pending.action;
        ItemStack stack = pending == null ? findStoredVillagerStack(blockEntity) : pending.stack;
        StoredVillagerSoundMode mode = resolveSoundMode(stack, action, block);

        if (mode == StoredVillagerSoundMode.EASY_VILLAGERS) {
            return false;
        }

        if (mode == StoredVillagerSoundMode.MUTED) {
            return true;
        }

        SoundEvent replacement = resolveMcaSound(stack, originalSound, level);
        if (replacement == null) {
            return true;
        }

        // Plays at the block's centre: position (10, 64, -3) gives (10.5, 64.5, -2.5).
        level.playSound(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, replacement,
                SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    public static void rememberInsertedBlockVillager(BlockEntity blockEntity, ItemStack stack) {
        rememberPendingBlockSound(blockEntity, stack, SoundAction.INSERT_INTO_BLOCK);
    }

    public static void rememberRemovedBlockVillager(BlockEntity blockEntity, ItemStack stack) {
        rememberPendingBlockSound(blockEntity, stack, SoundAction.REMOVE_FROM_BLOCK);
    }

    /**
     * Nothing is stored when the result would be the Easy Villagers mode anyway, so the later
     * block sound falls back to inference from the block entity.
     */
    private static void rememberPendingBlockSound(BlockEntity blockEntity, ItemStack stack, SoundAction action) {
        if (blockEntity == null || stack == null || stack.isEmpty()) {
            return;
        }

        Level level = blockEntity.getLevel();
        if (level == null) {
            return;
        }

        SoundBlock block = identifyBlock(blockEntity);
        if (resolveSoundMode(stack, action, block) == StoredVillagerSoundMode.EASY_VILLAGERS) {
            return;
        }

        // The stack is copied so later changes to the caller's stack do not alter the record, and
        // the position is made immutable because it serves as a map key. Expired entries in this
        // level are pruned on every insert.
        PENDING_BLOCK_SOUNDS.computeIfAbsent(level, ignored -> new HashMap<>())
                .put(blockEntity.getBlockPos().immutable(), new PendingSoundStack(stack.copy(), level.getGameTime(), action, block));
        pruneExpiredPendingSounds(level);
    }

    private static StoredVillagerSoundMode resolveSoundMode(Entity entity, SoundAction action, SoundBlock block) {
        // Entity callers always count as a stored villager, so only the MCA check can send them to
        // the Easy Villagers path.
        boolean isMcaVillager = entity instanceof Villager villager && CompatLogic.shouldHandleMcaVillager(villager);
        return resolveSoundMode(true, isMcaVillager, action, block);
    }

    private static StoredVillagerSoundMode resolveSoundMode(ItemStack stack, SoundAction action, SoundBlock block) {
        boolean isStoredVillager = isStoredVillagerStack(stack);
        boolean isMcaVillager = isStoredVillager && CompatLogic.shouldHandleStack(stack);
        return resolveSoundMode(isStoredVillager, isMcaVillager, action, block);
    }

    /**
     * Order of rules: control disabled or no stored villager gives EASY_VILLAGERS; a non-MCA
     * villager only goes on if vanilla sounds are affected; an MCA villager is muted for automatic
     * block sounds when the interaction-only option is set and neither the block nor the action
     * overrides; otherwise the block mode wins over the action mode, which wins over the
     * configured default. E.g. a breeder set to DEFAULT with BLOCK_PROCESS set to MUTED gives
     * MUTED.
     */
    private static StoredVillagerSoundMode resolveSoundMode(
            boolean isStoredVillager,
            boolean isMcaVillager,
            SoundAction action,
            SoundBlock block
    ) {
        if (!CompatConfig.shouldControlStoredVillagerSounds() || !isStoredVillager) {
            return StoredVillagerSoundMode.EASY_VILLAGERS;
        }

        if (!isMcaVillager && !CompatConfig.shouldAffectVanillaStoredVillagerSounds()) {
            return StoredVillagerSoundMode.EASY_VILLAGERS;
        }

        StoredVillagerSoundMode blockMode = getBlockMode(block);
        StoredVillagerSoundMode actionMode = getActionMode(action);
        if (isMcaVillager
                && CompatConfig.shouldOnlyPlayStoredVillagerSoundsOnPlayerInteraction()
                && isAutomaticBlockSound(action)
                && blockMode == StoredVillagerSoundMode.DEFAULT
                && actionMode == StoredVillagerSoundMode.DEFAULT) {
            return StoredVillagerSoundMode.MUTED;
        }

        StoredVillagerSoundMode mode = blockMode != StoredVillagerSoundMode.DEFAULT
                ? blockMode
                : actionMode != StoredVillagerSoundMode.DEFAULT
                ? actionMode
                : CompatConfig.defaultMcaStoredVillagerSoundMode();
        // A non-MCA villager has no MCA voice to use, so an MCA result falls back to Easy
        // Villagers.
        if (!isMcaVillager && mode == StoredVillagerSoundMode.MCA) {
            return StoredVillagerSoundMode.EASY_VILLAGERS;
        }
        // A configured default that is itself DEFAULT is treated as MCA.
        return mode == StoredVillagerSoundMode.DEFAULT ? StoredVillagerSoundMode.MCA : mode;
    }

    /**
     * These three actions come from the block itself, not from a player, which is what the
     * interaction-only option mutes.
     */
    private static boolean isAutomaticBlockSound(SoundAction action) {
        return action == SoundAction.BLOCK_IDLE
                || action == SoundAction.BLOCK_WORK
                || action == SoundAction.BLOCK_PROCESS;
    }

    private static boolean isStoredVillagerStack(ItemStack stack) {
        return stack != null && !stack.isEmpty() && CompatLogic.isEasyVillagerItem(stack);
    }

    /**
     * Treats a missing client config, or any runtime failure while reading it, as pickup being
     * enabled.
     */
    private static boolean isEasyVillagersRightClickPickupEnabled() {
        try {
            return EasyVillagersMod.CLIENT_CONFIG == null
                    || Boolean.TRUE.equals(EasyVillagersMod.CLIENT_CONFIG.enableRightClickPickup.get());
        } catch (RuntimeException ignored) {
            return true;
        }
    }

    /**
     * Prefers a stack that CompatLogic wants handled as MCA. If none is found, the first stored
     * villager stack is used, and the single-villager accessor's stack takes priority over the
     * breeder's. Returns ItemStack.EMPTY when nothing qualifies.
     */
    private static ItemStack findStoredVillagerStack(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return ItemStack.EMPTY;
        }

        ItemStack fallback = ItemStack.EMPTY;
        if (blockEntity instanceof VillagerTileentityAccessor accessor && accessor.mcaEvCompat$hasVillager()) {
            ItemStack stack = accessor.mcaEvCompat$getStoredVillager();
            if (CompatLogic.shouldHandleStack(stack)) {
                return stack;
            }
            if (isStoredVillagerStack(stack)) {
                fallback = stack;
            }
        }

        // A breeder holds two villagers; the first is checked before the second, both for the MCA
        // match and for the fallback.
        if (blockEntity instanceof BreederTileentity breeder) {
            ItemStack first = breeder.getVillager1();
            ItemStack second = breeder.getVillager2();
            if (CompatLogic.shouldHandleStack(first)) {
                return first;
            }
            if (CompatLogic.shouldHandleStack(second)) {
                return second;
            }
            if (fallback.isEmpty() && isStoredVillagerStack(first)) {
                fallback = first;
            }
            if (fallback.isEmpty() && isStoredVillagerStack(second)) {
                fallback = second;
            }
        }

        return fallback;
    }

    private static PendingSoundStack takePendingBlockSound(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }

        Map<BlockPos, PendingSoundStack> pendingByPos = PENDING_BLOCK_SOUNDS.get(level);
        if (pendingByPos == null) {
            return null;
        }

        // The level's inner map is dropped once it becomes empty, so PENDING_BLOCK_SOUNDS only
        // keeps levels that have pending entries.
        PendingSoundStack pending = pendingByPos.remove(pos);
        if (pendingByPos.isEmpty()) {
            PENDING_BLOCK_SOUNDS.remove(level);
        }
        if (pending == null || level.getGameTime() - pending.gameTime > PENDING_BLOCK_SOUND_TICKS) {
            return null;
        }
        return pending;
    }

    private static void pruneExpiredPendingSounds(Level level) {
        Map<BlockPos, PendingSoundStack> pendingByPos = PENDING_BLOCK_SOUNDS.get(level);
        if (pendingByPos == null) {
            return;
        }

        long now = level.getGameTime();
        // Uses the same age rule as takePendingBlockSound: entries older than
        // PENDING_BLOCK_SOUND_TICKS are removed.
        pendingByPos.values().removeIf(pending -> now - pending.gameTime > PENDING_BLOCK_SOUND_TICKS);
        if (pendingByPos.isEmpty()) {
            PENDING_BLOCK_SOUNDS.remove(level);
        }
    }

    /**
     * Same as the stored-villager resolver but without the mode check; the caller has already
     * decided on MCA mode.
     */
    private static SoundEvent resolveMcaSound(ItemStack stack, SoundEvent originalSound, Level level) {
        CompoundTag villagerData = McaVillagerCompat.getStoredMcaData(stack);
        if (villagerData == null) {
            return null;
        }

        SoundEvent mcaSound = resolveMcaSound(stack, villagerData, SoundKind.fromOriginalSound(originalSound), level);
        return mcaSound == null ? getMcaSound("silent") : mcaSound;
    }

    /**
     * A live villager's voice comes from its entity type id rather than stored data; WORK shares
     * the yes line with POSITIVE.
     */
    private static SoundEvent resolveMcaEntitySound(Villager villager, SoundKind soundKind) {
        if (isMcaBaby(villager)) {
            return getMcaSound("villager.baby.laugh");
        }

        // Any type id other than the female one, including an unknown one, uses the male voice.
        String voice = "mca:female_villager".equals(McaVillagerCompat.getEntityTypeId(villager)) ? "female" : "male";
        return switch (soundKind) {
            case AMBIENT -> getMcaSound("villager." + voice + ".greet");
            case POSITIVE, WORK -> getMcaSound("villager." + voice + ".yes");
            case NEGATIVE -> getMcaSound("villager." + voice + ".no");
        };
    }

    private static SoundEvent resolveMcaSound(ItemStack stack, CompoundTag villagerData, SoundKind soundKind, Level level) {
        if (isStoredMcaBaby(stack, villagerData, level)) {
            return getMcaSound("villager.baby.laugh");
        }

        // The stored voice follows the gender tag when present, otherwise the stored MCA entity
        // type.
        String voice = isFemale(stack, villagerData) ? "female" : "male";
        return switch (soundKind) {
            case AMBIENT -> getMcaSound("villager." + voice + ".greet");
            case POSITIVE, WORK -> getMcaSound("villager." + voice + ".yes");
            case NEGATIVE -> getMcaSound("villager." + voice + ".no");
        };
    }

    private static boolean isStoredMcaBaby(ItemStack stack, CompoundTag villagerData, Level level) {
        return isStoredMcaBaby(villagerData);
    }

    /**
     * Only a VillagerLike with an assigned age state can be a baby; a null or UNASSIGNED state
     * counts as adult.
     */
    private static boolean isMcaBaby(Villager villager) {
        if (villager instanceof VillagerLike<?> mcaVillager) {
            AgeState ageState = mcaVillager.getAgeState();
            if (ageState != null && ageState != AgeState.UNASSIGNED) {
                return ageState == AgeState.BABY;
            }
        }
        return false;
    }

    /**
     * Reads the top-level age state first and looks inside the nested MCAData compound only when
     * the top level gives UNASSIGNED; an age that is still unknown counts as not a baby.
     */
    static boolean isStoredMcaBaby(CompoundTag villagerData) {
        if (villagerData == null) {
            return false;
        }

        AgeState ageState = readStoredAgeState(villagerData);
        if (ageState == AgeState.UNASSIGNED && NbtCompat.contains(villagerData, "MCAData", Tag.TAG_COMPOUND)) {
            ageState = readStoredAgeState(villagerData.getCompoundOrEmpty("MCAData"));
        }

        if (ageState != AgeState.UNASSIGNED) {
            return ageState == AgeState.BABY;
        }

        return false;
    }

    /**
     * The first of the two keys that holds a number or a string decides the result, even when that
     * value cannot be read, so a bad AgeState value stops the ageState key from being checked. A
     * number is taken as an ordinal, and one outside the enum gives UNASSIGNED. A string is
     * trimmed and upper-cased, so " baby " gives BABY, and an unknown name gives UNASSIGNED.
     */
    private static AgeState readStoredAgeState(CompoundTag data) {
        for (String key : new String[]{"AgeState", "ageState"}) {
            if (NbtCompat.contains(data, key, Tag.TAG_ANY_NUMERIC)) {
                int ordinal = data.getIntOr(key, 0);
                AgeState[] states = AgeState.values();
                return ordinal >= 0 && ordinal < states.length ? states[ordinal] : AgeState.UNASSIGNED;
            }

            if (NbtCompat.contains(data, key, Tag.TAG_STRING)) {
                try {
                    return AgeState.valueOf(data.getStringOr(key, "").trim().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    return AgeState.UNASSIGNED;
                }
            }
        }
        return AgeState.UNASSIGNED;
    }

    private static boolean isFemale(ItemStack stack, CompoundTag villagerData) {
        // The key is checked for presence of any type; a value of 2 means female and anything
        // else, including a non-numeric value read as 0, means male.
        if (villagerData.contains("gender")) {
            return villagerData.getIntOr("gender", 0) == 2;
        }

        String entityType = McaVillagerCompat.resolveStoredMcaEntityType(stack, villagerData);
        return "mca:female_villager".equals(entityType);
    }

    private static SoundEvent getMcaSound(String path) {
        return MCA_SOUND_CACHE.computeIfAbsent(path, ignored -> BuiltInRegistries.SOUND_EVENT.getValue(
                Identifier.fromNamespaceAndPath("mca", path)
        ));
    }

    /**
     * The work kind wins for any block. Otherwise breeder, converter and incubator count as
     * processing, and every other block, UNKNOWN included, counts as idle.
     */
    private static SoundAction inferBlockAction(SoundEvent soundEvent, SoundBlock block) {
        SoundKind kind = SoundKind.fromOriginalSound(soundEvent);
        if (kind == SoundKind.WORK) {
            return SoundAction.BLOCK_WORK;
        }
        return block == SoundBlock.BREEDER || block == SoundBlock.CONVERTER || block == SoundBlock.INCUBATOR
                ? SoundAction.BLOCK_PROCESS
                : SoundAction.BLOCK_IDLE;
    }

    /**
     * The first matching instanceof wins, so the auto trader and inventory viewer checks must stay
     * ahead of the TraderTileentityBase check to keep their own category if they share that base.
     */
    private static SoundBlock identifyBlock(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return SoundBlock.UNKNOWN;
        }
        if (blockEntity instanceof AutoTraderTileentity) {
            return SoundBlock.AUTO_TRADER;
        }
        if (blockEntity instanceof InventoryViewerTileentity) {
            return SoundBlock.INVENTORY_VIEWER;
        }
        if (blockEntity instanceof TraderTileentityBase) {
            return SoundBlock.TRADER;
        }
        if (blockEntity instanceof BreederTileentity) {
            return SoundBlock.BREEDER;
        }
        if (blockEntity instanceof FarmerTileentity) {
            return SoundBlock.FARMER;
        }
        if (blockEntity instanceof IronFarmTileentity) {
            return SoundBlock.IRON_FARM;
        }
        if (blockEntity instanceof ConverterTileentity) {
            return SoundBlock.CONVERTER;
        }
        if (blockEntity instanceof IncubatorTileentity) {
            return SoundBlock.INCUBATOR;
        }
        return SoundBlock.UNKNOWN;
    }

    private static StoredVillagerSoundMode getActionMode(SoundAction action) {
        return switch (action) {
            case PICKUP_FROM_WORLD -> CompatConfig.pickupFromWorldSoundMode();
            case PLACE_BACK_INTO_WORLD -> CompatConfig.placeBackIntoWorldSoundMode();
            case INVENTORY -> CompatConfig.inventorySoundMode();
            case INSERT_INTO_BLOCK -> CompatConfig.insertIntoBlockSoundMode();
            case REMOVE_FROM_BLOCK -> CompatConfig.removeFromBlockSoundMode();
            case BLOCK_IDLE -> CompatConfig.blockIdleSoundMode();
            case BLOCK_WORK -> CompatConfig.blockWorkSoundMode();
            case BLOCK_PROCESS -> CompatConfig.blockProcessSoundMode();
        };
    }

    /**
     * UNKNOWN has no block setting and returns DEFAULT, which passes the decision to the action
     * mode.
     */
    private static StoredVillagerSoundMode getBlockMode(SoundBlock block) {
        return switch (block) {
            case TRADER -> CompatConfig.traderSoundMode();
            case AUTO_TRADER -> CompatConfig.autoTraderSoundMode();
            case BREEDER -> CompatConfig.breederSoundMode();
            case FARMER -> CompatConfig.farmerSoundMode();
            case IRON_FARM -> CompatConfig.ironFarmSoundMode();
            case CONVERTER -> CompatConfig.converterSoundMode();
            case INCUBATOR -> CompatConfig.incubatorSoundMode();
            case INVENTORY_VIEWER -> CompatConfig.inventoryViewerSoundMode();
            case UNKNOWN -> StoredVillagerSoundMode.DEFAULT;
        };
    }

    /**
     * Category of the original sound, used to pick the greet, yes or no line.
     */
    private enum SoundKind {
        AMBIENT,
        POSITIVE,
        NEGATIVE,
        WORK;

        /**
         * Matches substrings of the full registry id in order: no, then work, then yes or
         * celebrate. An id such as minecraft:entity.villager.no gives NEGATIVE, while a null,
         * unregistered or unmatched sound gives AMBIENT.
         */
        private static SoundKind fromOriginalSound(SoundEvent soundEvent) {
            Identifier id = soundEvent == null ? null : BuiltInRegistries.SOUND_EVENT.getKey(soundEvent);
            String path = id == null ? "" : id.toString();
            if (path.contains("villager.no")) {
                return NEGATIVE;
            }
            if (path.contains("villager.work")) {
                return WORK;
            }
            if (path.contains("villager.yes") || path.contains("villager.celebrate")) {
                return POSITIVE;
            }
            return AMBIENT;
        }
    }

    /**
     * Where the sound comes from; each value selects its own config setting in getActionMode, and
     * the three BLOCK_ values count as automatic.
     */
    private enum SoundAction {
        PICKUP_FROM_WORLD,
        INVENTORY,
        INSERT_INTO_BLOCK,
        REMOVE_FROM_BLOCK,
        BLOCK_IDLE,
        BLOCK_WORK,
        BLOCK_PROCESS,
        PLACE_BACK_INTO_WORLD
    }

    /**
     * Easy Villagers block category selecting a per-block config setting; UNKNOWN covers a missing
     * or unrecognised block entity.
     */
    private enum SoundBlock {
        TRADER,
        AUTO_TRADER,
        BREEDER,
        FARMER,
        IRON_FARM,
        CONVERTER,
        INCUBATOR,
        INVENTORY_VIEWER,
        UNKNOWN
    }

    /**
     * The remembered villager copy plus the game time, action and block captured when it was
     * inserted or removed.
     */
    private record PendingSoundStack(ItemStack stack, long gameTime, SoundAction action, SoundBlock block) {
    }
}
