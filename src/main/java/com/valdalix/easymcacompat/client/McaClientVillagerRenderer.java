/*
 * Builds and caches client-side villager entities from the MCA entity type id and villager NBT
 * stored on an item stack, then draws them through renderEntity. renderMappedBlockEntity looks up
 * the visual stack registered for a block's entity and passes it to renderItem, which gets the
 * entity from getOrCreatePreviewEntity and createPreviewEntity. The cache and the set of warned
 * keys belong to one client level and are emptied together when the level changes. Failures are
 * logged once per stack and reported as false, so callers can fall back to their normal drawing.
 */
package com.valdalix.easymcacompat.client;

import com.valdalix.easymcacompat.BlockVisualVillagers;
import com.valdalix.easymcacompat.CompatLogic;
import com.valdalix.easymcacompat.EasyMcaCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class McaClientVillagerRenderer {
    /**
     * Because the map is access-ordered, a 49th distinct key evicts whichever entry was read or
     * written longest ago.
     */
    private static final int MAX_CACHE_SIZE = 48;
    // Access-ordered map that drops the least recently used preview entity once full
    private static final Map<String, Entity> ENTITY_CACHE = new LinkedHashMap<String, Entity>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entity> eldest) {
            // Checked after each put, so the map never holds more than MAX_CACHE_SIZE entries.
            return size() > MAX_CACHE_SIZE;
        }
    };
    /**
     * Keys of stacks already logged, so a broken stack drawn every frame produces one warning per
     * level instead of one per frame.
     */
    private static final Set<String> WARNED_KEYS = new HashSet<>();

    /**
     * The level the cache was filled for, compared by identity to detect a world change.
     */
    private static ClientLevel cachedLevel;

    private McaClientVillagerRenderer() {
    }

    /**
     * Returns true only when a preview entity exists and renderEntity completes without an
     * exception. False tells the caller to draw its own content instead.
     */
    public static boolean renderItem(ItemStack stack, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity villager = getOrCreatePreviewEntity(stack);

        if (villager == null) {
            return false;
        }

        try {
            renderEntity(villager, poseStack, bufferSource, packedLight);
            return true;
        } catch (Exception ex) {
            warnOnce(stack, "Could not render MCA villager item preview", ex);
            return false;
        }
    }

    public static boolean renderMappedBlockEntity(Entity blockVillager, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        ItemStack visualStack = BlockVisualVillagers.getVisualStack(blockVillager);

        if (!BlockVisualVillagers.hasVisualStack(visualStack)) {
            return false;
        }

        return renderItem(visualStack, poseStack, bufferSource, packedLight);
    }

    private static Entity getOrCreatePreviewEntity(ItemStack stack) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;

        // With no level, no entity can be created, so nothing is cached and the caller falls back.
        if (level == null) {
            return null;
        }

        // Entities built for an earlier level are dropped along with the warning keys, so old
        // entities are never drawn and the new level can log its own warnings.
        if (cachedLevel != level) {
            ENTITY_CACHE.clear();
            WARNED_KEYS.clear();
            cachedLevel = level;
        }

        String entityTypeId = CompatLogic.getStoredMcaEntityTypeId(stack);
        CompoundTag villagerData = CompatLogic.copyStoredMcaVillagerData(stack);

        // Stacks without a stored type id or without villager data are not previews, and they are
        // not logged.
        if (entityTypeId.isEmpty() || villagerData == null) {
            return null;
        }

        // The key joins the type id and the full NBT text. Two stacks with the same id and
        // identical tag text share one entity, while any difference in the NBT builds another.
        String cacheKey = entityTypeId + "|" + villagerData.toString();
        Entity cached = ENTITY_CACHE.get(cacheKey);

        if (cached != null) {
            return cached;
        }

        Entity created = createPreviewEntity(level, entityTypeId, villagerData, stack);

        // Failed creations are not cached, so they are retried on every render. warnOnce keeps
        // that retry from flooding the log.
        if (created != null) {
            ENTITY_CACHE.put(cacheKey, created);
        }

        return created;
    }

    /**
     * Each rejection step logs its own message and returns null. An entity is returned only when
     * the type exists, produces an entity, is a Villager, and accepts the NBT without throwing.
     */
    private static Entity createPreviewEntity(ClientLevel level, String entityTypeId, CompoundTag villagerData, ItemStack stack) {
        ResourceLocation entityTypeKey = new ResourceLocation(entityTypeId);
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(entityTypeKey);

        if (entityType == null) {
            warnOnce(stack, "Could not create MCA villager item preview because entity type " + entityTypeId + " was not found", null);
            return null;
        }

        Entity entity = entityType.m_20615_(level);

        if (entity == null) {
            warnOnce(stack, "Could not create MCA villager item preview because entity type " + entityTypeId + " returned null", null);
            return null;
        }

        if (!(entity instanceof Villager villager)) {
            warnOnce(stack, "Could not create MCA villager item preview because entity type " + entityTypeId + " is not a villager", null);
            return null;
        }

        try {
            villager.m_7378_(villagerData);
            // Runs only after m_7378_ has loaded the NBT; an exception from either call is caught
            // below, and no entity is returned.
            villager.m_19890_(0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
            return villager;
        } catch (Exception ex) {
            warnOnce(stack, "Could not load MCA villager NBT for item preview", ex);
            return null;
        }
    }

    /**
     * The fixed values 0 and 1 fill the entityYaw and partialTick positions, matching the
     * arguments EasyVillagersRenderRedirects passes to m_7392_, so the preview pose does not vary
     * between frames.
     */
    private static void renderEntity(Entity entity, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Minecraft.m_91087_()
                .m_91290_()
                .m_114382_(entity)
                .m_7392_(entity, 0.0F, 1.0F, poseStack, bufferSource, packedLight);
    }

    private static void warnOnce(ItemStack stack, String message, Exception ex) {
        // String.valueOf turns a missing m_41783_ into the text "null", so stacks without it still
        // form a key. Each distinct type id and tag pair warns at most once until the level
        // changes.
        String key = CompatLogic.getStoredMcaEntityTypeId(stack) + "|" + String.valueOf(stack.m_41783_());

        // HashSet.add returns false when the key is already present, which suppresses repeat
        // warnings.
        if (!WARNED_KEYS.add(key)) {
            return;
        }

        if (ex == null) {
            EasyMcaCompat.LOGGER.warn(message);
        } else {
            EasyMcaCompat.LOGGER.warn(message, ex);
        }
    }
}
