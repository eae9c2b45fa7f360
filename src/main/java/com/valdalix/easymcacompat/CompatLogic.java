/*
 * Moves MCA villagers between the world and Easy Villagers item stacks. captureMcaVillager saves a
 * live MCA villager into the item's 'villager' tag and adds a compat tag with the entity type,
 * original UUID and game time, then hands the stack to the player. placeMcaVillager and
 * dispenseMcaVillager both pass through spawnStoredMcaVillager, which rebuilds the entity from
 * that data. getMcaVillagerData is the shared test for whether a stack holds MCA data, and the
 * getStored* readers get name, gender and profession from the same tags. stabilizeStoredProfession
 * and applyStoredProfession keep any profession other than none or nitwit at a level and Xp of at
 * least 1, both in the stored data and on the spawned entity.
 */
package com.valdalix.easymcacompat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompatLogic {
    public static final String EASY_VILLAGER_ITEM_ID = "easy_villagers:villager";
    public static final String MCA_MALE_VILLAGER_ID = "mca:male_villager";
    public static final String MCA_FEMALE_VILLAGER_ID = "mca:female_villager";

    private static final String EASY_VILLAGER_DATA_TAG = "villager";
    private static final String COMPAT_TAG = "mca_easy_villagers_compat";
    private static final String COMPAT_VERSION_KEY = "Version";
    private static final String ENTITY_TYPE_KEY = "EntityType";
    private static final String ORIGINAL_UUID_KEY = "OriginalUUID";
    private static final String CAPTURED_GAME_TIME_KEY = "CapturedGameTime";
    private static final String VILLAGER_DATA_KEY = "VillagerData";
    private static final String PROFESSION_KEY = "profession";
    private static final String LEVEL_KEY = "level";
    private static final String XP_KEY = "Xp";
    /**
     * Lower limit for stored and live villager Xp whenever a profession other than none or nitwit
     * is kept.
     */
    private static final int MIN_STABLE_PROFESSION_XP = 1;

    private CompatLogic() {
    }

    public static boolean shouldHandleMcaVillager(Villager villager) {
        return modsLoaded() && isMcaVillager(villager);
    }

    /**
     * Needs both mods, the Easy Villagers item id, and MCA data as judged by getMcaVillagerData; a
     * stack holding a villager without MCA marks fails the last check.
     */
    public static boolean shouldHandleStack(ItemStack stack) {
        return modsLoaded() && isEasyVillagerItem(stack) && getMcaVillagerData(stack) != null;
    }

    /**
     * Null when the stack has no MCA data; otherwise the m_6426_ result of its 'villager' tag.
     */
    public static CompoundTag copyStoredMcaVillagerData(ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        return villagerData == null ? null : villagerData.m_6426_();
    }

    public static String getStoredMcaEntityTypeId(ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return "";
        }
        return resolveMcaEntityType(stack, villagerData);
    }

    /**
     * Uses the trimmed villagerName first, so a name made only of spaces counts as missing. In
     * that case it falls back to m_41786_ text when m_41788_ is true, and to an empty string when
     * it is not.
     */
    public static String getStoredMcaName(ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return "";
        }

        if (villagerData.m_128441_("villagerName")) {
            String name = villagerData.m_128461_("villagerName").trim();
            if (!name.isEmpty()) {
                return name;
            }
        }

        if (stack.m_41788_()) {
            return stack.m_41786_().getString();
        }
        return "";
    }

    /**
     * Codes 1, 2 and 3 map to the labels below. 0, which getStoredMcaGender returns when unknown,
     * and any other code give 'Desconhecido', so the result is never empty.
     */
    public static String getStoredMcaGenderLabel(ItemStack stack) {
        int gender = getStoredMcaGender(stack);
        if (gender == 1) {
            return "Masculino";
        }
        if (gender == 2) {
            return "Feminino";
        }
        if (gender == 3) {
            return "Neutro";
        }
        return "Desconhecido";
    }

    /**
     * Uses the same codes as the label method; any other value, including 0, gives 'C'.
     */
    public static String getStoredMcaGenderMarker(ItemStack stack) {
        int gender = getStoredMcaGender(stack);
        if (gender == 1) {
            return "M";
        }
        if (gender == 2) {
            return "F";
        }
        if (gender == 3) {
            return "N";
        }
        return "C";
    }

    /**
     * Treats an empty id, minecraft:none and minecraft:nitwit as no profession. Any other id loses
     * its namespace and has its underscores replaced, so 'minecraft:leather_worker' becomes
     * 'leather worker'.
     */
    public static String getStoredMcaProfession(ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null || !villagerData.m_128441_(VILLAGER_DATA_KEY)) {
            return "";
        }

        CompoundTag vanillaVillagerData = villagerData.m_128469_(VILLAGER_DATA_KEY);
        String professionId = vanillaVillagerData.m_128461_(PROFESSION_KEY);
        if (professionId.isEmpty() || "minecraft:none".equals(professionId) || "minecraft:nitwit".equals(professionId)) {
            return "";
        }

        int separatorIndex = professionId.indexOf(':');
        String professionName = separatorIndex >= 0 ? professionId.substring(separatorIndex + 1) : professionId;
        return professionName.replace('_', ' ');
    }

    /**
     * Returns early when the player's level has f_46443_ set, when the entity type is not one of
     * the two MCA ids, or when isPickupAllowed fails.
     */
    public static void captureMcaVillager(Villager villager, Player player) {
        if (player.m_9236_().f_46443_) {
            return;
        }

        String entityTypeId = getEntityTypeId(villager);
        if (!isMcaVillagerType(entityTypeId)) {
            return;
        }

        if (!isPickupAllowed(villager)) {
            EasyMcaCompat.LOGGER.debug("Blocked MCA villager pickup for {} because Easy Villagers pickup conditions were not met", villager.m_20148_());
            return;
        }

        Item easyVillagerItem = getEasyVillagerItem();
        if (easyVillagerItem == null) {
            EasyMcaCompat.LOGGER.error("Cannot capture MCA villager: item {} was not found", EASY_VILLAGER_ITEM_ID);
            return;
        }

        ItemStack stack = new ItemStack(easyVillagerItem);
        CompoundTag villagerTag = stack.m_41698_(EASY_VILLAGER_DATA_TAG);
        // UUID and id are written after m_7380_ fills the tag, so these two keys hold the original
        // UUID and the MCA type id no matter what m_7380_ put there.
        UUID originalUuid = villager.m_20148_();
        villager.m_7380_(villagerTag);
        villagerTag.m_128362_("UUID", originalUuid);
        villagerTag.m_128359_("id", entityTypeId);
        stabilizeStoredProfession(villagerTag);

        // The EntityType entry lets getMcaVillagerData and resolveMcaEntityType recognise the
        // stack without relying on MCA-specific keys.
        CompoundTag compatTag = stack.m_41698_(COMPAT_TAG);
        compatTag.m_128405_(COMPAT_VERSION_KEY, 1);
        compatTag.m_128359_(ENTITY_TYPE_KEY, entityTypeId);
        compatTag.m_128362_(ORIGINAL_UUID_KEY, originalUuid);
        compatTag.m_128356_(CAPTURED_GAME_TIME_KEY, player.m_9236_().m_46467_());

        if (villager.m_8077_()) {
            stack.m_41714_(villager.m_7770_());
        }

        // The villager is removed only after the stack has reached the player. With a full
        // inventory it stays in the world and the built stack is dropped.
        if (!giveStackToPlayer(player, stack)) {
            EasyMcaCompat.LOGGER.warn("Could not capture MCA villager {} because the player inventory was full", originalUuid);
            return;
        }

        villager.m_146870_();
        EasyMcaCompat.LOGGER.info("Captured MCA villager {} as {}", originalUuid, entityTypeId);
    }

    /**
     * When f_46443_ is set this answers SUCCESS without spawning. A stack without MCA data gives
     * PASS. Otherwise the result is CONSUME when the villager spawned and FAIL when it did not.
     */
    public static InteractionResult placeMcaVillager(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            EasyMcaCompat.LOGGER.warn("Cannot place MCA villager outside ServerLevel");
            return InteractionResult.FAIL;
        }

        if (getMcaVillagerData(stack) == null) {
            return InteractionResult.PASS;
        }

        BlockPos spawnPos = getPlacementPos(level, context.m_8083_(), context.m_43719_());
        return spawnStoredMcaVillager(serverLevel, stack, spawnPos, 0.0F, "placed")
                ? InteractionResult.CONSUME
                : InteractionResult.FAIL;
    }

    /**
     * Spawns on the block the dispenser faces, with yaw from m_122435_ of that direction. The same
     * stack is returned either way; spawnStoredMcaVillager reaches m_41774_(1) only after a
     * successful spawn.
     */
    public static ItemStack dispenseMcaVillager(BlockSource source, ItemStack stack) {
        ServerLevel level = source.m_7727_();
        Direction direction = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
        BlockPos spawnPos = source.m_7961_().m_121945_(direction);
        spawnStoredMcaVillager(level, stack, spawnPos, direction.m_122435_(), "dispensed");
        return stack;
    }

    private static boolean modsLoaded() {
        ModList modList = ModList.get();
        return modList.isLoaded("easy_villagers") && modList.isLoaded("mca");
    }

    private static boolean isPickupAllowed(Villager villager) {
        return villager.m_6084_() && !villager.m_5803_();
    }

    private static boolean isMcaVillager(Villager villager) {
        return isMcaVillagerType(getEntityTypeId(villager));
    }

    /**
     * Gives an empty string when the type has no registry key, which isMcaVillagerType rejects.
     */
    private static String getEntityTypeId(Entity entity) {
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        return id == null ? "" : id.toString();
    }

    private static boolean isMcaVillagerType(String entityTypeId) {
        return MCA_MALE_VILLAGER_ID.equals(entityTypeId) || MCA_FEMALE_VILLAGER_ID.equals(entityTypeId);
    }

    private static boolean isEasyVillagerItem(ItemStack stack) {
        Item item = stack.m_41720_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && EASY_VILLAGER_ITEM_ID.equals(id.toString());
    }

    private static Item getEasyVillagerItem() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(EASY_VILLAGER_ITEM_ID));
    }

    /**
     * A stack qualifies in one of two ways: a compat tag whose EntityType is an MCA id, as
     * captureMcaVillager writes, or at least one of the MCA-specific keys in the 'villager' tag.
     * With no 'villager' tag, or with neither mark, the result is null.
     */
    private static CompoundTag getMcaVillagerData(ItemStack stack) {
        CompoundTag villagerData = stack.m_41737_(EASY_VILLAGER_DATA_TAG);
        if (villagerData == null) {
            return null;
        }

        CompoundTag compatTag = stack.m_41737_(COMPAT_TAG);
        if (compatTag != null && isMcaVillagerType(compatTag.m_128461_(ENTITY_TYPE_KEY))) {
            return villagerData;
        }

        // Without the compat tag, recognize MCA villagers by their MCA-specific keys
        if (villagerData.m_128441_("gender")
                || villagerData.m_128441_("villagerName")
                || villagerData.m_128441_("gene_size")
                || villagerData.m_128441_("personality")
                || villagerData.m_128441_("traits")) {
            return villagerData;
        }

        return null;
    }

    /**
     * The compat tag wins. Without it, gender 2 maps to the female type and gender 1 to the male
     * type. Gender 3, any other value, or no gender key gives an empty string, which
     * spawnStoredMcaVillager refuses.
     */
    private static String resolveMcaEntityType(ItemStack stack, CompoundTag villagerData) {
        CompoundTag compatTag = stack.m_41737_(COMPAT_TAG);
        if (compatTag != null) {
            String entityTypeId = compatTag.m_128461_(ENTITY_TYPE_KEY);
            if (isMcaVillagerType(entityTypeId)) {
                return entityTypeId;
            }
        }

        if (villagerData.m_128441_("gender")) {
            int gender = villagerData.m_128451_("gender");
            if (gender == 2) {
                return MCA_FEMALE_VILLAGER_ID;
            }
            if (gender == 1) {
                return MCA_MALE_VILLAGER_ID;
            }
        }

        return "";
    }

    /**
     * The stored gender key wins. Without it, the compat entity type gives 1 for male and 2 for
     * female; otherwise the result is 0.
     */
    private static int getStoredMcaGender(ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData != null && villagerData.m_128441_("gender")) {
            return villagerData.m_128451_("gender");
        }

        CompoundTag compatTag = stack.m_41737_(COMPAT_TAG);
        if (compatTag != null) {
            String entityTypeId = compatTag.m_128461_(ENTITY_TYPE_KEY);
            if (MCA_MALE_VILLAGER_ID.equals(entityTypeId)) {
                return 1;
            }
            if (MCA_FEMALE_VILLAGER_ID.equals(entityTypeId)) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * OriginalUUID in the compat tag comes before the UUID inside the villager data. Null when
     * neither exists, and spawnStoredMcaVillager then skips m_20084_.
     */
    private static UUID getStoredUuid(ItemStack stack, CompoundTag villagerTag) {
        CompoundTag compatTag = stack.m_41737_(COMPAT_TAG);
        if (compatTag != null && compatTag.m_128403_(ORIGINAL_UUID_KEY)) {
            return compatTag.m_128342_(ORIGINAL_UUID_KEY);
        }
        if (villagerTag.m_128403_("UUID")) {
            return villagerTag.m_128342_("UUID");
        }
        return null;
    }

    /**
     * When m_41619_ is true for m_21205_ the stack goes straight into the main hand. Otherwise the
     * boolean from m_36054_ on the inventory decides success.
     */
    private static boolean giveStackToPlayer(Player player, ItemStack stack) {
        if (player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            return true;
        }
        return player.m_150109_().m_36054_(stack);
    }

    // Spawn inside the clicked block if it has no collision, otherwise next to the clicked face
    private static BlockPos getPlacementPos(Level level, BlockPos clickedPos, Direction face) {
        BlockState clickedState = level.m_8055_(clickedPos);
        VoxelShape collisionShape = clickedState.m_60812_(level, clickedPos);
        return collisionShape.m_83281_() ? clickedPos : clickedPos.m_121945_(face);
    }

    /**
     * Shared by placing and dispensing; action only fills log messages. It returns false and
     * leaves the stack alone at each check: no MCA data, no MCA type, an unregistered type, an
     * entity that is not a Villager, or a spawn that the level rejects.
     */
    private static boolean spawnStoredMcaVillager(
            ServerLevel level,
            ItemStack stack,
            BlockPos spawnPos,
            float yRot,
            String action
    ) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return false;
        }

        String entityTypeId = resolveMcaEntityType(stack, villagerData);
        if (!isMcaVillagerType(entityTypeId)) {
            EasyMcaCompat.LOGGER.warn("Blocked MCA villager {} because no valid MCA entity type was stored on the item", action);
            return false;
        }

        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(entityTypeId));
        if (entityType == null) {
            EasyMcaCompat.LOGGER.error("Cannot {} MCA villager: entity type {} was not found", action, entityTypeId);
            return false;
        }

        Entity entity = entityType.m_20615_(level);
        if (!(entity instanceof Villager villager)) {
            EasyMcaCompat.LOGGER.error("Cannot {} MCA villager: {} did not create a Villager entity", action, entityTypeId);
            return false;
        }

        // Stabilizing and loading run on the m_6426_ result, not on the tag read from the stack.
        // The profession id taken here, before m_7378_, drives both applyStoredProfession calls.
        CompoundTag mcaVillagerData = villagerData.m_6426_();
        String storedProfessionId = stabilizeStoredProfession(mcaVillagerData);
        villager.m_7378_(mcaVillagerData);
        applyStoredProfession(villager, mcaVillagerData, storedProfessionId);
        UUID storedUuid = getStoredUuid(stack, mcaVillagerData);
        if (storedUuid != null) {
            villager.m_20084_(storedUuid);
        }

        // Centers the villager on the block with pitch 0; spawnPos (10, 64, -3) gives x 10.5, y 64
        // and z -2.5.
        villager.m_19890_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, yRot, 0.0F);
        if (!level.m_7967_(villager)) {
            EasyMcaCompat.LOGGER.warn("Server rejected MCA villager {} for type {} and UUID {}", action, entityTypeId, storedUuid);
            return false;
        }

        // Applied again after spawning so the profession survives the entity joining the level
        applyStoredProfession(villager, mcaVillagerData, storedProfessionId);
        // Reached only after the level accepted the villager, so failed attempts never call
        // m_41774_.
        stack.m_41774_(1);

        EasyMcaCompat.LOGGER.info("MCA villager {} as {} with UUID {}", action, entityTypeId, villager.m_20148_());
        return true;
    }

    /**
     * Returns the stored profession id in every case. For any id except empty, minecraft:none and
     * minecraft:nitwit it writes VillagerData.level 1 when the level is 0 or below, and Xp 1 when
     * Xp is below 1; for example, level 0 and Xp 0 become level 1 and Xp 1.
     */
    public static String stabilizeStoredProfession(CompoundTag villagerData) {
        String professionId = getProfessionId(villagerData);
        if (!shouldKeepProfessionStable(professionId)) {
            return professionId;
        }

        CompoundTag vanillaVillagerData = villagerData.m_128469_(VILLAGER_DATA_KEY);
        if (vanillaVillagerData.m_128451_(LEVEL_KEY) <= 0) {
            vanillaVillagerData.m_128405_(LEVEL_KEY, 1);
        }

        if (villagerData.m_128451_(XP_KEY) < MIN_STABLE_PROFESSION_XP) {
            villagerData.m_128405_(XP_KEY, MIN_STABLE_PROFESSION_XP);
            EasyMcaCompat.LOGGER.debug("Stabilized stored MCA profession {} with villager XP {}", professionId, MIN_STABLE_PROFESSION_XP);
        }

        return professionId;
    }

    /**
     * Skips empty, none and nitwit ids as well as unregistered professions. Otherwise it sets the
     * profession and a level of at least 1 from VillagerData, raises Xp to at least 1, and then
     * calls m_35483_. The ServerLevel cast holds because the only caller, spawnStoredMcaVillager,
     * creates the villager in a ServerLevel.
     */
    private static void applyStoredProfession(Villager villager, CompoundTag villagerData, String storedProfessionId) {
        if (!shouldKeepProfessionStable(storedProfessionId)) {
            return;
        }

        VillagerProfession profession = getVillagerProfession(storedProfessionId);
        if (profession == null) {
            EasyMcaCompat.LOGGER.warn("Could not restore MCA villager profession because {} is not registered", storedProfessionId);
            return;
        }

        int level = 1;
        if (villagerData.m_128441_(VILLAGER_DATA_KEY)) {
            level = Math.max(1, villagerData.m_128469_(VILLAGER_DATA_KEY).m_128451_(LEVEL_KEY));
        }

        villager.m_34375_(villager.m_7141_()
                .m_35565_(profession)
                .m_35561_(level));

        if (villager.m_7809_() < MIN_STABLE_PROFESSION_XP) {
            villager.m_35546_(MIN_STABLE_PROFESSION_XP);
        }

        villager.m_35483_((ServerLevel) villager.m_9236_());
        EasyMcaCompat.LOGGER.debug("Applied stored MCA profession {} at level {} with XP {}",
                storedProfessionId,
                level,
                villager.m_7809_());
    }

    /**
     * Gives an empty string when the data or its VillagerData compound is missing, and
     * shouldKeepProfessionStable treats that as no profession.
     */
    private static String getProfessionId(CompoundTag villagerData) {
        if (villagerData == null || !villagerData.m_128441_(VILLAGER_DATA_KEY)) {
            return "";
        }

        CompoundTag vanillaVillagerData = villagerData.m_128469_(VILLAGER_DATA_KEY);
        return vanillaVillagerData.m_128461_(PROFESSION_KEY);
    }

    private static boolean shouldKeepProfessionStable(String professionId) {
        return professionId != null
                && !professionId.isEmpty()
                && !"minecraft:none".equals(professionId)
                && !"minecraft:nitwit".equals(professionId);
    }

    /**
     * An id that cannot form a ResourceLocation throws a RuntimeException. It is caught here and
     * turned into null with a warning, the same result as an unregistered id.
     */
    private static VillagerProfession getVillagerProfession(String professionId) {
        try {
            ResourceLocation professionKey = new ResourceLocation(professionId);
            return ForgeRegistries.VILLAGER_PROFESSIONS.getValue(professionKey);
        } catch (RuntimeException exception) {
            EasyMcaCompat.LOGGER.warn("Invalid MCA villager profession id {}", professionId);
            return null;
        }
    }
}
