/*
 * Builds MCA villager entities on the client from stored snapshots and renders them in place of
 * vanilla previews. Each attach method resolves a stack for an owner and fetches or creates a
 * cached entity. It then extracts a render state from that entity's own renderer and stores it as
 * a payload on the vanilla render state. submitOrVanilla later submits the payload when one is
 * present. The caches are tied to the current client level and are cleared on level change, logout
 * or resource reload, and when MCA's maximum child age changes for incubator previews.
 */
package com.valdalix.mcaevcompat.client;

import com.valdalix.mcaevcompat.BlockVisualVillagers;
import com.valdalix.mcaevcompat.CompatLogic;
import com.valdalix.mcaevcompat.McaBreederVisualHolder;
import com.valdalix.mcaevcompat.McaEvCompat;
import com.valdalix.mcaevcompat.McaSnapshotValidator;
import com.valdalix.mcaevcompat.StoredMcaSnapshot;
import com.valdalix.mcaevcompat.ValueIoCompat;
import com.valdalix.mcaevcompat.VisualSnapshotKey;
import com.valdalix.mcaevcompat.config.CompatConfig;
import com.valdalix.mcaevcompat.mixin.client.DynamicSkinCacheAccessor;
import com.valdalix.mcaevcompat.mixin.client.VillagerLayerCacheAccessor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.conczin.mca.client.render.VillagerRenderState;
import net.conczin.mca.client.render.layer.FaceLayer;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.VillagerLike;
import net.conczin.mca.entity.ZombieVillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;

/**
 * Creates cached MCA preview entities from stored snapshots and submits their renders in place of vanilla ones.
 */
public final class McaClientVillagerRenderer {
    /**
     * Holds preview entities requested through get with an owner, a variant number, the game time
     * and a stack source. It is emptied by clearCaches and by a child-age change.
     */
    private static final PreviewCache<ItemStack, Entity> PREVIEW_CACHE = new PreviewCache<>(
            ItemStack::isSameItemSameComponents, ItemStack::copy, VisualSnapshotKey::of);
    /**
     * Keys are the message plus the stored entity type id, so each distinct failure per type is
     * logged once until the caches are cleared.
     */
    private static final Set<String> WARNED = new HashSet<>();
    /**
     * The level the caches belong to. A different level instance triggers a full clear before any
     * lookup.
     */
    private static ClientLevel cachedLevel;
    /**
     * MCA's maximum child age recorded for the cached level, or 0 after a clear.
     */
    private static int cachedMaximumChildAge;
    private McaClientVillagerRenderer() {
    }
    /**
     * Resets this class's caches and also MCA's eye, skin and layer texture caches, reached
     * through accessor mixins. Because cachedLevel is reset too, the next lookup records the level
     * and child age again.
     */
    public static void clearCaches() {
        PREVIEW_CACHE.clear();
        WARNED.clear();
        cachedLevel = null;
        cachedMaximumChildAge = 0;
        FaceLayer.clearGeneratedEyeTextureCache();
        DynamicSkinCacheAccessor.mcaEvCompat$getIncompleteCache().clear();
        DynamicSkinCacheAccessor.mcaEvCompat$getIncompleteFaceCache().clear();
        DynamicSkinCacheAccessor.mcaEvCompat$getCache().clear();
        DynamicSkinCacheAccessor.mcaEvCompat$getFaceCache().clear();
        VillagerLayerCacheAccessor.mcaEvCompat$getTextureCache().clear();
        VillagerLayerCacheAccessor.mcaEvCompat$getTextureExistCache().clear();
    }

    public static void attachBlockPreview(Object blockEntity, LivingEntityRenderState target, boolean zombie,
            boolean incubator, float partialTick, int packedLight) {
        // Variant numbers keep one owner's previews apart. Block previews use 0, or 4 for an
        // incubator, and the zombie flag adds 1 later, so a zombie block preview uses 1.
        attachPreview(blockEntity, incubator ? 4 : 0,
                () -> BlockVisualVillagers.getAuthoritativeMcaStack(blockEntity), target, zombie,
                incubator ? CompatLogic::createIncubatorPreviewStack : null, partialTick, packedLight);
    }

    public static void attachBreederPreview(Object breeder, int parent, LivingEntityRenderState target,
            float partialTick, int packedLight) {
        // Breeder parents use 8 + parent * 2, so parent 0 is 8 and parent 1 is 10. Zombie is false
        // here, so these never collide with block variants 0, 1, 4 or 5.
        attachPreview(breeder, 8 + parent * 2,
                () -> ((McaBreederVisualHolder) breeder).mcaEvCompat$getBreederVisualVillager(parent), target,
                false, null, partialTick, packedLight);
    }

    /**
     * Installs a reusable preview for an item stack.
     */
    public static void attachItemPreview(ItemStack stack, LivingEntityRenderState target, boolean zombie,
            float partialTick, int packedLight) {
        // Uses the stack itself as owner, variant 0 and no preparation step.
        attachPreview(stack, 0, () -> stack, target, zombie, null, partialTick, packedLight);
    }

    private static void attachPreview(Object owner, int variant, Supplier<ItemStack> source,
            LivingEntityRenderState target, boolean zombie, UnaryOperator<ItemStack> prepare, float partialTick,
            int packedLight) {
        if (target == null) {
            return;
        }
        McaRenderPayloadHolder holder = (McaRenderPayloadHolder) target;
        // Clears any payload from an earlier use of this state first, so every early return below
        // falls back to vanilla rendering.
        holder.mcaEvCompat$setPayload(null);
        if (!CompatConfig.shouldRenderMcaVillagers()) {
            return;
        }

        Entity entity = getOrCreatePreviewEntity(owner, variant, source, zombie, prepare);
        if (entity == null) {
            return;
        }

        try {
            @SuppressWarnings("rawtypes")
            EntityRenderer renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
            // Only an MCA VillagerRenderState is accepted. The caller's packedLight replaces its
            // light value, because normalize places the preview entity at the origin.
            EntityRenderState extracted = createRenderState(renderer, entity, partialTick);
            if (extracted instanceof VillagerRenderState mcaState) {
                mcaState.lightCoords = packedLight;
                holder.mcaEvCompat$setPayload(new McaRenderPayload(renderer, mcaState));
            } else {
                warnOnce(ItemStack.EMPTY, "MCA renderer produced an unexpected render state", null);
            }
        } catch (RuntimeException exception) {
            warnOnce(ItemStack.EMPTY, "Could not extract MCA preview render state", exception);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static EntityRenderState createRenderState(EntityRenderer renderer, Entity entity, float partialTick) {
        // EntityRenderer erases its captured state type at runtime. The extracted instance is created directly by
        // that renderer and is submitted only back to the same renderer below.
        return renderer.createRenderState(entity, partialTick);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void submitOrVanilla(EntityRenderer vanillaRenderer, LivingEntityRenderState state, PoseStack poseStack,
            SubmitNodeCollector collector, CameraRenderState camera) {
        // A payload exists only when attachPreview succeeded for this state. Its renderer and
        // state are submitted together because the state was produced by that renderer.
        McaRenderPayload payload = ((McaRenderPayloadHolder) state).mcaEvCompat$getPayload();
        if (payload != null) {
            payload.renderer().submit(payload.state(), poseStack, collector, camera);
        } else {
            vanillaRenderer.submit(state, poseStack, collector, camera);
        }
    }

    public static boolean renderInventoryPreview(GuiGraphicsExtractor graphics, ItemStack stack,
            int left, int top, int right, int bottom, int scale, float mouseX, float mouseY) {
        return renderInventoryPreview(graphics, stack, () -> stack, left, top, right, bottom, scale, mouseX, mouseY);
    }

    /**
     * Draws an inventory preview for an owner whose stack is provided by the given supplier.
     */
    public static boolean renderInventoryPreview(GuiGraphicsExtractor graphics, Object owner, Supplier<ItemStack> source,
            int left, int top, int right, int bottom, int scale, float mouseX, float mouseY) {
        // Returns false when rendering is disabled or no living entity is available, so the caller
        // knows nothing was drawn.
        if (!CompatConfig.shouldRenderMcaVillagers()) {
            return false;
        }

        // Always uses variant 0, no zombie and no preparation, matching the cache entry an item
        // preview of the same owner uses.
        Entity entity = getOrCreatePreviewEntity(owner, 0, source, false, null);
        if (entity instanceof LivingEntity livingEntity) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    graphics, left, top, right, bottom, scale, 0.0F, mouseX, mouseY, livingEntity);
            return true;
        }
        return false;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Entity getOrCreatePreviewEntity(Object owner, int variant, Supplier<ItemStack> source, boolean zombie,
            UnaryOperator<ItemStack> prepare) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        // A new level instance invalidates everything, and the current maximum child age is
        // recorded as the baseline.
        if (cachedLevel != level) {
            clearCaches();
            cachedLevel = level;
            cachedMaximumChildAge = AgeState.getMaxAge();
        }
        // Only prepared incubator previews check whether MCA's maximum child age changed. A change
        // drops the preview cache but leaves the texture caches intact.
        if (prepare != null) {
            int maximumChildAge = AgeState.getMaxAge();
            if (cachedMaximumChildAge != maximumChildAge) {
                PREVIEW_CACHE.clear();
                cachedMaximumChildAge = maximumChildAge;
            }
        }
        // The zombie flag raises the variant by 1. The factory returns null when the stack has no
        // snapshot or no MCA identity. Otherwise it sanitizes a copy of the villager data and
        // builds the entity from it.
        return PREVIEW_CACHE.get(owner, variant + (zombie ? 1 : 0), level.getGameTime(), source, prepare,
                stack -> {
                    StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack, false);
                    if (snapshot == null || !snapshot.hasMcaIdentity()) {
                        return null;
                    }
                    var data = CompatLogic.sanitizeStoredVillagerData(snapshot.villagerDataCopy());
                    return createPreviewEntity(level, snapshot.entityType(), data, stack, zombie);
                });
    }

    private static Entity createPreviewEntity(ClientLevel level, String entityTypeId, CompoundTag data,
            ItemStack source, boolean zombie) {
        // An unknown type, or a created entity that is not a Villager, gives null after a single
        // warning.
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(entityTypeId));
        Entity entity = entityType == null ? null : entityType.create(level, EntitySpawnReason.LOAD);
        if (!(entity instanceof Villager villager)) {
            warnOnce(source, "Could not create MCA preview entity " + entityTypeId, null);
            return null;
        }

        try {
            // Steps run in order: prepare the data for the type, load it into the villager,
            // restore the stored name, normalize so the age state is set, then optionally convert
            // to a zombie.
            CompoundTag preparedData = CompatLogic.prepareMcaHydrationData(data, entityTypeId);
            ValueIoCompat.loadEntity(villager, preparedData, level.registryAccess());
            CompatLogic.restoreStoredMcaName(villager, source);
            normalize(villager);
            Entity result = zombie ? createZombie(level, villager) : villager;
            // Either result must be MCA villager-like and pass the renderable-entity validation as
            // complete; otherwise the preview is rejected with null.
            if (!(result instanceof VillagerLike<?> visual)
                    || !McaSnapshotValidator.validateRenderableEntity(visual).complete()) {
                warnOnce(source, "Rejected incomplete MCA preview entity " + entityTypeId, null);
                return null;
            }
            // Normalizes again because a zombie is a fresh entity that has not yet been positioned
            // or rotated.
            normalize(result);
            return result;
        } catch (RuntimeException exception) {
            warnOnce(source, "Could not hydrate MCA preview entity " + entityTypeId, exception);
            return null;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Entity createZombie(ClientLevel level, Villager villager) {
        // Only MCA villagers can be converted. The zombie type comes from the villager's genetic
        // gender, and attributes, baby flag, villager data and custom name are copied over.
        if (!(villager instanceof VillagerEntityMCA mca)) {
            return null;
        }
        ZombieVillagerEntityMCA zombie = (ZombieVillagerEntityMCA) mca.getGenetics().getGender()
                .getZombieType().create(level, EntitySpawnReason.LOAD);
        if (zombie == null) {
            return null;
        }
        zombie.copyVillagerAttributesFrom(mca);
        zombie.setBaby(mca.isBaby());
        zombie.setVillagerData(mca.getVillagerData());
        zombie.setCustomName(mca.getCustomName());
        return zombie;
    }

    private static void normalize(Entity entity) {
        // Places the entity at the origin facing forward. The previous-tick rotations are zeroed
        // too, so interpolating by partial tick produces no turn.
        entity.snapTo(0.0D, 0.0D, 0.0D, 0.0F, 0.0F);
        entity.setYRot(0.0F);
        entity.setXRot(0.0F);
        entity.yRotO = 0.0F;
        entity.xRotO = 0.0F;
        // Derive a missing MCA age state from the vanilla villager age.
        if (entity instanceof VillagerLike<?> visual
                && visual.getAgeState() == AgeState.UNASSIGNED
                && entity instanceof Villager vanillaVillager) {
            visual.setAgeState(AgeState.byCurrentAge(vanillaVillager.getAge()));
        }

        if (entity instanceof LivingEntity living) {
            living.yBodyRotO = 0.0F;
            living.yBodyRot = 0.0F;
            living.yHeadRotO = 0.0F;
            living.yHeadRot = 0.0F;
            living.setYHeadRot(0.0F);
        }
        // Recomputes dimensions after the age state may have changed above.
        entity.refreshDimensions();
    }

    private static void warnOnce(ItemStack source, String message, RuntimeException exception) {
        // WARNED is emptied by clearCaches, so the same warning can appear again after a level
        // change, logout or reload.
        String key = message + "|" + CompatLogic.getStoredMcaEntityTypeId(source);
        if (!WARNED.add(key)) {
            return;
        }
        if (exception == null) {
            McaEvCompat.LOGGER.warn(message);
        } else {
            McaEvCompat.LOGGER.warn(message, exception);
        }
    }
}
