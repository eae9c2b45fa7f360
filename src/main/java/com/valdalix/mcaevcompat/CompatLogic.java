/*
 * Bridges MCA villagers and the Easy Villagers villager item. It captures a live MCA villager into
 * a stack, validates and repairs the stored snapshot, and rebuilds entities from it for placement,
 * dispensing, breeding, incubator growth and converter cures, carrying the name, profession XP and
 * converter discount across those round trips. Each stack holds two tags: the villager snapshot
 * written through StackDataCompat.setEasyVillagerData, and the item-owned
 * "mca_easy_villagers_compat" custom tag with the UUID, entity type, capture time, snapshot
 * format, XP markers, incubator ticks and discount level. A typical flow gates on
 * shouldHandleStack or ensureCompleteStoredMcaVillagerStack, rebuilds a Villager with
 * createStoredMcaVillagerEntity, writes back through saveMcaVillagerToStack, and finishes with
 * applyMcaDisplayName so the item name follows the snapshot.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.config.CompatConfig;

import java.util.ArrayList;
import java.util.UUID;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.VillagerLike;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.EntityRelationship;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.ModList;

/**
 * Holds no instance state: every member is static, and the only mutable state lives on the
 * ItemStacks, CompoundTags and entities passed in.
 */
public final class CompatLogic {
    /**
     * Registry id compared against the stack's item key in isEasyVillagerItem and resolved in
     * getEasyVillagerItem; stacks of any other item are not handled by the stack gates.
     */
    public static final String EASY_VILLAGER_ITEM_ID = "easy_villagers:villager";
    /**
     * When a previous snapshot of the same villager holds exactly this Xp,
     * writeProfessionXpMarkers records both XP markers as 0 instead of the current values.
     */
    private static final int MIN_STABLE_PROFESSION_XP = 1;
    /**
     * Written as McaEvSnapshotFormat by markSnapshotFormat; ensureCompleteStoredMcaVillagerStack
     * skips building an entity for stacks whose compat tag holds this value or higher and whose
     * stored data still validates with a real name.
     */
    private static final int SNAPSHOT_FORMAT_VERSION = 3;
    /**
     * Written as McaEvLegacyVisualRepairVersion only when markSnapshotFormat is called for a
     * repaired stack.
     */
    private static final int LEGACY_VISUAL_REPAIR_VERSION = 1;
    static final int VANILLA_BABY_GROWTH_TICKS = 24_000;

    private CompatLogic() {
    }

    /**
     * True only when the config switch is on, both mods are loaded (cached once in
     * DependencyState) and the entity is an MCA villager; the checks short-circuit from left to
     * right.
     */
    public static boolean shouldHandleMcaVillager(Villager villager) {
        return CompatConfig.isCompatibilityEnabled()
                && modsLoaded()
                && McaVillagerCompat.isMcaVillager(villager);
    }

    /**
     * Besides the config and mod checks, the stack must be the Easy Villagers item and must carry
     * MCA data, so a vanilla villager stored in the same item fails this gate.
     */
    public static boolean shouldHandleStack(ItemStack stack) {
        return CompatConfig.isCompatibilityEnabled()
                && modsLoaded()
                && isEasyVillagerItem(stack)
                && McaVillagerCompat.hasStoredMcaData(stack);
    }

    /**
     * Restoration uses the same gate as handling, so every handled stack is also restorable.
     */
    public static boolean shouldRestoreStack(ItemStack stack) {
        return shouldHandleStack(stack);
    }

    /**
     * Returns the sanitized result of snapshot.villagerDataCopy(), or null when the stack has no
     * snapshot or the snapshot lacks an MCA identity.
     */
    public static CompoundTag copyStoredMcaVillagerData(ItemStack stack) {
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack);
        return snapshot != null && snapshot.hasMcaIdentity()
                ? sanitizeStoredVillagerData(snapshot.villagerDataCopy())
                : null;
    }

    /**
     * Two stacks count as the same villager only when both snapshots exist and resolve to the same
     * non-null UUID (compat OriginalUUID first, then the data's UUID), their entity type ids are
     * equal, and both pass full stored-data validation. A missing UUID on the first stack gives
     * false even when the second also lacks one.
     */
    public static boolean hasSameStoredMcaIdentity(ItemStack first, ItemStack second) {
        CompoundTag firstData = copyStoredMcaVillagerData(first);
        CompoundTag secondData = copyStoredMcaVillagerData(second);
        if (firstData == null || secondData == null) {
            return false;
        }

        String firstType = getStoredMcaEntityTypeId(first);
        String secondType = getStoredMcaEntityTypeId(second);
        UUID firstUuid = getStoredUuid(first, firstData);
        UUID secondUuid = getStoredUuid(second, secondData);
        return firstUuid != null
                && firstUuid.equals(secondUuid)
                && firstType.equals(secondType)
                && McaSnapshotValidator.validateStoredData(firstData, firstType, true).complete()
                && McaSnapshotValidator.validateStoredData(secondData, secondType, true).complete();
    }

    /**
     * Delegates to SnapshotNbtOps; the write paths in this class pass villagerData.copy() where
     * the caller's tag must stay as it was.
     */
    public static CompoundTag sanitizeStoredVillagerData(CompoundTag villagerData) {
        return SnapshotNbtOps.sanitize(villagerData);
    }

    public static CompoundTag prepareMcaHydrationData(CompoundTag storedData, String entityTypeId) {
        return SnapshotNbtOps.prepareHydration(storedData, entityTypeId);
    }

    static boolean addMissingMca21Aliases(CompoundTag storedData, String entityTypeId) {
        return SnapshotNbtOps.addMissingMca21Aliases(storedData, entityTypeId);
    }

    static boolean normalizeOpaqueMcaColors(CompoundTag data) {
        return SnapshotNbtOps.normalizeOpaqueColors(data);
    }

    /**
     * Keeps the stored age state unless it is null or UNASSIGNED; in those two cases the state is
     * derived from the vanilla age value through AgeState.byCurrentAge.
     */
    public static AgeState resolvePreviewAgeState(
            AgeState storedState,
            int vanillaAge) {
        return shouldDerivePreviewAgeState(storedState)
                ? AgeState.byCurrentAge(vanillaAge)
                : storedState;
    }

    static boolean shouldDerivePreviewAgeState(AgeState storedState) {
        return storedState == null || storedState == AgeState.UNASSIGNED;
    }

    /**
     * Re-sanitizes the snapshot on the given stack and refreshes its display name. Unhandled
     * stacks and stacks without MCA data come back unchanged, and the same stack object is
     * returned in every case.
     */
    public static ItemStack sanitizeStoredMcaVillagerStack(ItemStack stack) {
        if (!shouldHandleStack(stack)) {
            return stack;
        }

        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return stack;
        }

        StackDataCompat.setEasyVillagerData(stack, sanitizeStoredVillagerData(villagerData.copy()));
        applyMcaDisplayName(stack);
        return stack;
    }

    /**
     * Rebuilds a Villager from the stack without adding it to the level: it resolves and checks
     * the MCA entity type, creates the entity with LOAD reason and loads prepared hydration data
     * carrying the stored UUID and type id. It then re-applies profession, age state, name and
     * converter discount. Returns null when data is missing, the type is unknown or not MCA, or
     * the created entity is not a Villager.
     */
    public static Villager createStoredMcaVillagerEntity(Level level, ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return null;
        }

        String typeId = resolveMcaEntityType(stack, villagerData);
        if (!McaVillagerCompat.isMcaVillagerType(typeId)) {
            return null;
        }

        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(typeId));
        if (entityType == null) {
            return null;
        }

        Entity entity = entityType.create(level, EntitySpawnReason.LOAD);
        if (!(entity instanceof Villager villager)) {
            return null;
        }

        CompoundTag hydrationData = prepareMcaHydrationData(villagerData, typeId);
        UUID storedUuid = getStoredUuid(stack, villagerData);
        // The UUID is written into the hydration tag before loading and set on the entity again
        // afterwards; together these keep the entity's UUID equal to the stored one.
        if (storedUuid != null) {
            NbtCompat.putUuid(hydrationData, "UUID", storedUuid);
        }
        hydrationData.putString("id", typeId);
        // The profession is stabilized before XP is computed, because getRestoredProfessionXp uses
        // the returned id to decide whether the XP markers apply.
        String storedProfessionId = stabilizeStoredProfession(hydrationData);
        int restoredXp = getRestoredProfessionXp(stack, hydrationData, storedProfessionId);
        // Loading runs before applyStoredProfession, so the stored profession, level and XP
        // overwrite whatever loadEntity produced.
        ValueIoCompat.loadEntity(villager, hydrationData, level.registryAccess());
        if (storedUuid != null) {
            villager.setUUID(storedUuid);
        }
        applyStoredProfession(villager, hydrationData, storedProfessionId, restoredXp);
        // An UNASSIGNED age state is replaced with one derived from the loaded vanilla age, so the
        // rebuilt villager does not keep UNASSIGNED.
        if (villager instanceof VillagerLike<?> mcaVillager
                && mcaVillager.getAgeState() == AgeState.UNASSIGNED) {
            mcaVillager.setAgeState(AgeState.byCurrentAge(villager.getAge()));
        }
        // The stored name is applied first; ensureMcaCustomName then does nothing if that step
        // already set a name.
        restoreStoredMcaName(villager, stack);
        ensureMcaCustomName(villager);
        // The discount level comes from the compat tag or, failing that, from the stored data; a
        // level of 0 leaves the entity untouched.
        applyConverterDiscountMarker(villager, getConverterDiscountLevel(stack));
        return villager;
    }

    /**
     * Structural check only: the stack must be handled and must carry a recognised MCA entity type
     * id; no entity is built.
     */
    public static boolean isValidStoredMcaVillagerStack(ItemStack stack) {
        return shouldHandleStack(stack)
                && McaVillagerCompat.isMcaVillagerType(getStoredMcaEntityTypeId(stack));
    }

    /**
     * Full check: the stored data must validate, the stored name must not be generic (blank,
     * Villager or MCA Villager), and an entity rebuilt from the stack must pass the
     * renderable-entity validation. Each call builds an entity, which makes this the costly path.
     */
    public static boolean isCompleteStoredMcaVillagerStack(ServerLevel level, ItemStack stack) {
        if (level == null || !isValidStoredMcaVillagerStack(stack)) {
            return false;
        }

        CompoundTag data = copyStoredMcaVillagerData(stack);
        String typeId = getStoredMcaEntityTypeId(stack);
        McaSnapshotValidator.Validation storedValidation =
                McaSnapshotValidator.validateStoredData(data, typeId, true);
        if (!storedValidation.complete() || isGenericStoredMcaName(getStoredMcaName(stack))) {
            return false;
        }

        Villager villager = createStoredMcaVillagerEntity(level, stack);
        return villager instanceof VillagerLike<?> mcaVillager
                && McaSnapshotValidator.validateRenderableEntity(mcaVillager).complete();
    }

    /**
     * Returns true when the stack is usable, repairing it in place if needed. It runs three
     * stages: a fast path trusting format 3 or higher plus stored validation and a real name; a
     * full check that only stamps the format; and a repair on a copy. The repair regenerates
     * missing genes, age state, skin and name, then merges the result over the original snapshot.
     * Data and compat tag are copied onto the given stack only after the repaired copy passes the
     * full check.
     */
    public static boolean ensureCompleteStoredMcaVillagerStack(ServerLevel level, ItemStack stack) {
        if (level == null || !isValidStoredMcaVillagerStack(stack)) {
            return false;
        }
        CompoundTag currentCompat = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        CompoundTag currentData = copyStoredMcaVillagerData(stack);
        // Fast path: no entity is built when the compat tag already records the current snapshot
        // format and the data still validates with a non-generic name.
        if (currentCompat != null
                && currentCompat.getIntOr("McaEvSnapshotFormat", 0) >= SNAPSHOT_FORMAT_VERSION
                && McaSnapshotValidator.validateStoredData(
                        currentData, getStoredMcaEntityTypeId(stack), true).complete()
                && !isGenericStoredMcaName(getStoredMcaName(stack))) {
            return true;
        }
        // A stack that is complete but has an older or missing format marker only gets the marker,
        // without McaEvLegacyVisualRepairVersion.
        if (isCompleteStoredMcaVillagerStack(level, stack)) {
            markSnapshotFormat(stack, false);
            return true;
        }

        CompoundTag original = copyStoredMcaVillagerData(stack);
        String typeId = getStoredMcaEntityTypeId(stack);
        if (original == null || !McaVillagerCompat.isMcaVillagerType(typeId)) {
            return false;
        }

        McaSnapshotValidator.Validation before =
                McaSnapshotValidator.validateStoredData(original, typeId, true);
        // The repair works on a copy, so a failed repair leaves the given stack's data unchanged.
        ItemStack repairedStack = stack.copy();
        Villager villager = createStoredMcaVillagerEntity(level, repairedStack);
        if (!(villager instanceof VillagerLike<?> mcaVillager) || mcaVillager.getGenetics() == null) {
            return false;
        }

        UUID originalUuid = getStoredUuid(stack, original);
        // The entity's random source is seeded from the UUID (high bits XOR low bits), so
        // randomness drawn from it repeats for the same villager on every repair.
        if (originalUuid != null) {
            villager.setUUID(originalUuid);
            villager.getRandom().setSeed(originalUuid.getMostSignificantBits()
                    ^ originalUuid.getLeastSignificantBits());
        }
        // Genes are randomized only when the original lacks one of the required genes. Gender then
        // follows the type: mca:female_villager gives FEMALE and any other type gives MALE.
        // mergeLegacyRepairSnapshot later restores every gene the original had, so only the
        // missing genes end up random.
        if (!McaSnapshotValidator.hasAllGenes(original)) {
            mcaVillager.getGenetics().randomize();
            mcaVillager.getGenetics().setGender("mca:female_villager".equals(typeId)
                    ? Gender.FEMALE
                    : Gender.MALE);
        }
        if (mcaVillager.getAgeState() == null
                || mcaVillager.getAgeState()
                        == AgeState.UNASSIGNED) {
            mcaVillager.setAgeState(AgeState.byCurrentAge(villager.getAge()));
        }
        McaSnapshotValidator.Validation renderValidation =
                McaSnapshotValidator.validateRenderableEntity(mcaVillager);
        // Skin and clothes are regenerated when the original lacks structural visuals or when the
        // rebuilt entity does not validate as renderable.
        if (!McaSnapshotValidator.hasStructuralVisuals(original) || !renderValidation.complete()) {
            mcaVillager.initializeSkin(false);
            mcaVillager.validateClothes();
        }
        restoreStoredMcaName(villager, repairedStack);
        ensureMcaCustomName(villager);
        // A villager still unnamed after the stored and derived names goes through MCA's
        // CONVERSION initialization.
        if (villager.getCustomName() == null) {
            mcaVillager.initialize(EntitySpawnReason.CONVERSION);
        }

        // Saving writes the repaired entity into the copied stack; the merge below then lays that
        // data over the original snapshot, so keys the entity does not know survive and the
        // original genes win.
        if (!saveMcaVillagerToStack(repairedStack, villager, level.getGameTime())) {
            return false;
        }
        CompoundTag repairedData = copyStoredMcaVillagerData(repairedStack);
        if (repairedData == null) {
            return false;
        }
        repairedData = mergeLegacyRepairSnapshot(original, repairedData);
        StackDataCompat.setEasyVillagerData(repairedStack, repairedData);
        markSnapshotFormat(repairedStack, true);
        applyMcaDisplayName(repairedStack);
        // The repaired copy must pass the same full check as a freshly captured stack; otherwise
        // the before and after validation reasons are logged and the given stack keeps its old
        // data.
        if (!isCompleteStoredMcaVillagerStack(level, repairedStack)) {
            McaSnapshotValidator.Validation failed =
                    McaSnapshotValidator.validateStoredData(repairedData, typeId, true);
            McaEvCompat.LOGGER.warn(
                    "Could not repair legacy MCA snapshot {}: before={}, after={}",
                    originalUuid, before.reason(), failed.reason());
            return false;
        }

        // Only at this point is the given stack changed: the snapshot and the compat tag,
        // including the new format markers, are copied from the repaired copy, and the display
        // name is refreshed.
        CompoundTag repairedCompat = StackDataCompat.getCustomTag(repairedStack, "mca_easy_villagers_compat");
        StackDataCompat.setEasyVillagerData(stack, copyStoredMcaVillagerData(repairedStack));
        if (repairedCompat != null) {
            StackDataCompat.putCustomTag(stack, "mca_easy_villagers_compat", repairedCompat.copy());
        }
        applyMcaDisplayName(stack);
        McaEvCompat.LOGGER.info("Repaired legacy MCA snapshot {} once (missing field: {})",
                originalUuid, before.reason());
        return true;
    }

    /**
     * Genes are checked as any numeric tag type. A gene the original already had is never
     * replaced by a random value.
     */
    static CompoundTag mergeLegacyRepairSnapshot(CompoundTag original, CompoundTag generated) {
        CompoundTag repaired = mergePreservingUnknown(original, generated);
        // Genes that already existed in the original snapshot win over the regenerated values.
        for (String gene : McaSnapshotValidator.REQUIRED_GENES) {
            // A gene missing from the original keeps the value generated by the repaired entity.
            if (NbtCompat.contains(original, gene, Tag.TAG_ANY_NUMERIC)) {
                Tag value = original.get(gene);
                if (value != null) {
                    repaired.put(gene, value.copy());
                }
            }
        }
        return repaired;
    }

    /**
     * The compat tag is put back explicitly after editing, the same pattern this class uses
     * wherever it edits that tag.
     */
    private static void markSnapshotFormat(ItemStack stack, boolean repaired) {
        CompoundTag compat = StackDataCompat.getOrCreateCustomTag(stack, "mca_easy_villagers_compat");
        compat.putInt("McaEvSnapshotFormat", SNAPSHOT_FORMAT_VERSION);
        if (repaired) {
            compat.putInt("McaEvLegacyVisualRepairVersion", LEGACY_VISUAL_REPAIR_VERSION);
        }
        StackDataCompat.putCustomTag(stack, "mca_easy_villagers_compat", compat);
    }

    /**
     * Copies the six armour and hand slots of the source entity onto a villager rebuilt from the
     * stack, then re-saves the stack using the source level's game time. Each non-empty piece is
     * also placed into an empty MCA inventory slot when no identical item is there. The stack is
     * returned untouched when it is not handled, the source is null, or the rebuilt entity is not
     * a VillagerEntityMCA.
     */
    public static ItemStack syncMcaEquipmentFromLivingEntity(ItemStack stack, LivingEntity source) {
        if (!shouldHandleStack(stack) || source == null) {
            return stack;
        }

        Villager villager = createStoredMcaVillagerEntity(source.level(), stack);
        if (!(villager instanceof VillagerEntityMCA mcaVillager)) {
            return stack;
        }

        syncEquipmentSlot(source, mcaVillager, EquipmentSlot.HEAD);
        syncEquipmentSlot(source, mcaVillager, EquipmentSlot.CHEST);
        syncEquipmentSlot(source, mcaVillager, EquipmentSlot.LEGS);
        syncEquipmentSlot(source, mcaVillager, EquipmentSlot.FEET);
        syncEquipmentSlot(source, mcaVillager, EquipmentSlot.MAINHAND);
        syncEquipmentSlot(source, mcaVillager, EquipmentSlot.OFFHAND);
        saveMcaVillagerToStack(stack, mcaVillager, source.level().getGameTime());
        return stack;
    }

    /**
     * Breeds two villagers rebuilt from the parent stacks; only an MCA child counts. That child is
     * forced to the BABY age and state and captured into a new item. Returns EMPTY when either
     * parent cannot be rebuilt or the offspring is not an MCA villager. The parent entities are
     * not added to the level here.
     */
    public static ItemStack createMcaChildStack(ServerLevel serverLevel, ItemStack parentStack1, ItemStack parentStack2, BlockPos pos) {
        Villager parent1 = createStoredMcaVillagerEntity(serverLevel, parentStack1);
        Villager parent2 = createStoredMcaVillagerEntity(serverLevel, parentStack2);
        if (parent1 == null || parent2 == null) {
            return ItemStack.EMPTY;
        }

        // Both parents are moved to the same spot, the centre of the block at pos (x + 0.5, y, z +
        // 0.5), with zero rotation.
        parent1.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
        parent2.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
        AgeableMob child = parent1.getBreedOffspring(serverLevel, parent2);
        if (child instanceof VillagerEntityMCA childVillager && McaVillagerCompat.isMcaVillager(childVillager)) {
            childVillager.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
            childVillager.setAge(AgeState.BABY.toAge());
            childVillager.setAgeState(AgeState.BABY);
            return createMcaVillagerStack(childVillager, serverLevel.getGameTime());
        }
        return ItemStack.EMPTY;
    }

    /**
     * Advances incubator growth by amount ticks by editing only the compat tag; the villager
     * snapshot itself is not changed. initializeIncubatorProgress is called with the snapshot
     * first, and the edited tag is then put back on the stack. Returns false, with no edits, when
     * the stack has no MCA snapshot.
     */
    public static boolean advanceStoredMcaVillagerAge(ServerLevel serverLevel, ItemStack stack, int amount) {
        CompoundTag villagerData = copyStoredMcaVillagerData(stack);
        if (villagerData == null) {
            return false;
        }

        CompoundTag compatData = StackDataCompat.getOrCreateCustomTag(stack, "mca_easy_villagers_compat");
        initializeIncubatorProgress(compatData, villagerData);
        boolean changed = advanceIncubatorProgress(compatData, amount);
        StackDataCompat.putCustomTag(stack, "mca_easy_villagers_compat", compatData);
        return changed;
    }

    /**
     * Package-level wrappers over IncubatorProgress; this class reads the incubator state back as
     * the McaEvIncubatorRemainingTicks int in the compat tag.
     */
    static int initializeIncubatorProgress(CompoundTag compatData, CompoundTag villagerData) {
        return IncubatorProgress.initialize(compatData, villagerData);
    }

    static int normalizeIncubatorRemainingTicks(int remainingTicks) {
        return IncubatorProgress.normalize(remainingTicks);
    }

    static boolean advanceIncubatorProgress(CompoundTag compatData, int amount) {
        return IncubatorProgress.advance(compatData, amount);
    }

    /**
     * A handled stack gets a preview whose visible age is bounded by MCA's maximum child age; an
     * unhandled stack yields EMPTY.
     */
    public static ItemStack createIncubatorPreviewStack(ItemStack stack) {
        if (!shouldHandleStack(stack)) {
            return ItemStack.EMPTY;
        }
        // MCA's maximum child age is the upper bound of the preview's visual age.
        return createIncubatorPreviewStack(stack, AgeState.getMaxAge());
    }

    /**
     * Builds a copy of the stack whose stored Age and AgeState reflect incubator progress, for
     * preview display. Remaining ticks come from the compat tag when it has a numeric
     * McaEvIncubatorRemainingTicks. Otherwise they come from a fresh initialization against a
     * scratch tag, so the original stack gains no compat data. IncubatorProgress maps the ticks to
     * a visual age bounded by maximumChildAge and then to an AgeState id.
     */
    static ItemStack createIncubatorPreviewStack(ItemStack stack, int maximumChildAge) {
        if (stack == null || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack preview = stack.copy();
        CompoundTag villagerData = copyStoredMcaVillagerData(preview);
        if (villagerData == null) {
            return ItemStack.EMPTY;
        }
        CompoundTag compatData = StackDataCompat.getCustomTag(preview, "mca_easy_villagers_compat");
        int remainingTicks = compatData != null
                && NbtCompat.contains(compatData, "McaEvIncubatorRemainingTicks", Tag.TAG_ANY_NUMERIC)
                ? compatData.getIntOr("McaEvIncubatorRemainingTicks", 0)
                : initializeIncubatorProgress(new CompoundTag(), villagerData);
        int visualAge = IncubatorProgress.visualAge(remainingTicks, maximumChildAge);
        AgeState visualState =
                AgeState.byId(
                        IncubatorProgress.visualStageId(visualAge, maximumChildAge));
        // Only the preview copy gets the visual age; the original stack's growth timer stays untouched.
        villagerData.putInt("Age", visualAge);
        // AgeState is stored as the enum's ordinal at the root and, when the data has an MCAData
        // compound, inside it as well.
        putMcaTransitionField(villagerData, "AgeState", IntTag.valueOf(visualState.ordinal()));
        StackDataCompat.setEasyVillagerData(preview, sanitizeStoredVillagerData(villagerData));
        return preview;
    }

    /**
     * A stack is ready when its compat counter exists and is at most 0. Stacks the incubator never
     * tracked fall back to the stored vanilla Age, where 0 or higher counts as ready; a missing
     * Age reads as 0 and therefore also counts as ready.
     */
    public static boolean isStoredMcaVillagerReadyFromIncubator(ServerLevel serverLevel, ItemStack stack) {
        CompoundTag compatData = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        if (compatData != null && compatData.contains("McaEvIncubatorRemainingTicks")) {
            return compatData.getIntOr("McaEvIncubatorRemainingTicks", 0) <= 0;
        }
        CompoundTag villagerData = copyStoredMcaVillagerData(stack);
        return villagerData != null && villagerData.getIntOr("Age", 0) >= 0;
    }

    /**
     * Rebuilds the villager and commits it as an adult into the stack; returns false when it
     * cannot be rebuilt or the result is not a valid MCA stack.
     */
    public static boolean finishStoredMcaVillagerGrowth(ServerLevel serverLevel, ItemStack stack) {
        Villager villager = createStoredMcaVillagerEntity(serverLevel, stack);
        return villager != null && growStoredMcaVillagerToAdult(serverLevel, stack, villager);
    }

    /**
     * New item holding a capture of the villager; returns EMPTY when getEasyVillagerItem yields
     * null or saveMcaVillagerToStack rejects the entity type.
     */
    public static ItemStack createMcaVillagerStack(Villager villager, long gameTime) {
        Item easyVillagerItem = getEasyVillagerItem();
        if (easyVillagerItem == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(easyVillagerItem);
        return saveMcaVillagerToStack(stack, villager, gameTime) ? stack : ItemStack.EMPTY;
    }

    /**
     * Builds an item straight from existing tags without any entity. The villager data is
     * sanitized from a copy, the compat tag is attached as given when it is non-empty, and the
     * name is set from the data. Null or empty villager data gives EMPTY.
     */
    public static ItemStack createMcaVillagerStack(CompoundTag villagerData, CompoundTag compatData) {
        Item easyVillagerItem = getEasyVillagerItem();
        if (easyVillagerItem == null || villagerData == null || villagerData.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(easyVillagerItem);
        StackDataCompat.setEasyVillagerData(stack, sanitizeStoredVillagerData(villagerData.copy()));
        if (compatData != null && !compatData.isEmpty()) {
            StackDataCompat.putCustomTag(stack, "mca_easy_villagers_compat", compatData);
        }
        applyMcaDisplayName(stack);
        return stack;
    }

    /**
     * Serializes the live villager into the stack, merging with any previous snapshot on it.
     * sameVillager is true only when the stack's compat OriginalUUID equals the entity's UUID, and
     * it decides whether profession XP markers carry over. The order is: name the entity, save,
     * pin UUID and type id, store the display name, stabilize the profession, sanitize, add alias
     * defaults, merge over previous data, re-apply the XP offset, then rewrite compat metadata and
     * the discount. Returns false only when the entity type is not an MCA villager.
     */
    public static boolean saveMcaVillagerToStack(ItemStack stack, Villager villager, long gameTime) {
        String typeId = McaVillagerCompat.getEntityTypeId(villager);
        if (!McaVillagerCompat.isMcaVillagerType(typeId)) {
            return false;
        }

        CompoundTag previousData = StackDataCompat.getEasyVillagerData(stack);
        CompoundTag previousCompatData = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        UUID uuid = villager.getUUID();
        boolean sameVillager = previousCompatData != null
                && NbtCompat.hasUuid(previousCompatData, "OriginalUUID")
                && uuid.equals(NbtCompat.getUuid(previousCompatData, "OriginalUUID"));

        // Give the live entity its resolved name before serialisation.
        ensureMcaCustomName(villager);
        CompoundTag villagerData = ValueIoCompat.saveEntity(villager, villager.level().registryAccess());
        // Store the live entity UUID in the snapshot.
        NbtCompat.putUuid(villagerData, "UUID", uuid);
        villagerData.putString("id", typeId);
        storeMcaDisplayName(villagerData, villager);
        // Xp is read before stabilization and merging, so the markers record the villager's real
        // XP.
        int originalXp = villagerData.getIntOr("Xp", 0);
        String professionId = stabilizeStoredProfession(villagerData);
        // Sanitize before merging with the previous snapshot.
        sanitizeStoredVillagerData(villagerData);
        // Write MCA 21's persistent properties with their defaults when they are missing.
        SnapshotNbtOps.addMissingMca21Aliases(villagerData, typeId);
        if (previousData != null && !previousData.isEmpty()) {
            // Keys from the previous snapshot that the fresh save lacks survive this merge, for
            // example an earlier villagerName when no name resolved this time.
            villagerData = mergePreservingUnknown(previousData, villagerData);
        }
        // Adds back the gap between the baseline and original XP recorded by an earlier capture of
        // the same villager.
        applyStableProfessionXpOffset(
                villagerData, previousData, previousCompatData, sameVillager, professionId, originalXp);
        StackDataCompat.setEasyVillagerData(stack, villagerData);

        // Compat metadata is rewritten on every save: schema version, type id, the entity UUID as
        // OriginalUUID, and the capture game time.
        CompoundTag compatData = StackDataCompat.getOrCreateCustomTag(stack, "mca_easy_villagers_compat");
        compatData.putInt("Version", VillagerMetadata.CURRENT_SCHEMA);
        compatData.putString("EntityType", typeId);
        NbtCompat.putUuid(compatData, "OriginalUUID", uuid);
        compatData.putLong("CapturedGameTime", gameTime);
        // XP markers are kept only for stable professions.
        writeProfessionXpMarkers(
                compatData, previousData, sameVillager, professionId, originalXp,
                villagerData.getIntOr("Xp", 0));
        // Keep the converter discount in the item-owned compat data and in the villager data.
        int converterDiscountLevel = getConverterDiscountLevel(villager);
        // Only a positive discount is written; a zero level leaves any earlier
        // McaEvConverterDiscountLevel already in the compat tag in place.
        if (converterDiscountLevel > 0) {
            compatData.putInt("McaEvConverterDiscountLevel", converterDiscountLevel);
            writeConverterDiscountMarker(villagerData, converterDiscountLevel);
        }
        StackDataCompat.putCustomTag(stack, "mca_easy_villagers_compat", compatData);
        // The villager data is set again because writeConverterDiscountMarker may have changed it
        // after the first set.
        StackDataCompat.setEasyVillagerData(stack, villagerData);
        applyMcaDisplayName(stack);
        return true;
    }

    /**
     * Marks a captured MCA snapshot as converter-cured with at least the given discount level.
     */
    public static void markMcaConverterDiscount(ItemStack stack, int level) {
        markMcaConverterDiscount(stack, level, null);
    }

    /**
     * The level is raised to at least 1 and to at least the stack's current level, then passed
     * through ConverterDiscounts.clamp. For example, an existing level 3 with a requested 1 stays
     * 3 before clamping. Both the compat fields and the marker inside the stored villager data are
     * written, each with the optional player UUID.
     */
    public static void markMcaConverterDiscount(ItemStack stack, int level, UUID playerUuid) {
        int safeLevel = clampConverterCureCount(Math.max(getConverterDiscountLevel(stack), Math.max(1, level)));
        CompoundTag compatData = StackDataCompat.getOrCreateCustomTag(stack, "mca_easy_villagers_compat");
        ConverterDiscounts.writeFields(compatData, safeLevel, playerUuid);
        StackDataCompat.putCustomTag(stack, "mca_easy_villagers_compat", compatData);

        // Mirror the marker into the stored villager data as well.
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData != null) {
            writeConverterDiscountMarker(villagerData, safeLevel, playerUuid);
            StackDataCompat.setEasyVillagerData(stack, sanitizeStoredVillagerData(villagerData.copy()));
        }
        applyMcaDisplayName(stack);
    }

    /**
     * Builds the converted result from the stored MCA snapshot through the normal capture path and
     * validates the result before returning it.
     */
    public static ItemStack createConvertedMcaVillagerResult(ServerLevel level, ItemStack source, int levelValue, UUID playerUuid) {
        // The source must be complete or repairable, and ensureCompleteStoredMcaVillagerStack may
        // rewrite the source stack while making it so.
        if (level == null || !ensureCompleteStoredMcaVillagerStack(level, source)) {
            return ItemStack.EMPTY;
        }
        CompoundTag originalData = copyStoredMcaVillagerData(source);
        Villager villager = createStoredMcaVillagerEntity(level, source);
        if (originalData == null || !(villager instanceof VillagerLike<?> mcaVillager)
                || mcaVillager.getGenetics() == null || mcaVillager.getGenetics().getGender() == null
                || mcaVillager.getAgeState() == null) {
            return ItemStack.EMPTY;
        }

        // The result is a single-item copy. The entity gets the discount first, so
        // saveMcaVillagerToStack writes it into the snapshot; the stack-level marker then adds the
        // player UUID.
        ItemStack result = source.copy();
        result.setCount(1);
        markMcaConverterDiscount(villager, levelValue);
        if (!saveMcaVillagerToStack(result, villager, level.getGameTime())) {
            return ItemStack.EMPTY;
        }
        markMcaConverterDiscount(result, levelValue, playerUuid);
        applyMcaDisplayName(result);

        // The converted snapshot must keep the original identity as judged by
        // ConverterSnapshotOps, pass the full check, and rebuild into an entity with genetics,
        // gender and age state; any failure returns EMPTY.
        CompoundTag convertedData = copyStoredMcaVillagerData(result);
        if (convertedData == null || !preservesConverterIdentity(originalData, convertedData)
                || !isCompleteStoredMcaVillagerStack(level, result)) {
            return ItemStack.EMPTY;
        }
        Villager validationEntity = createStoredMcaVillagerEntity(level, result);
        if (!(validationEntity instanceof VillagerLike<?> validationMca)
                || validationMca.getGenetics() == null || validationMca.getGenetics().getGender() == null
                || validationMca.getAgeState() == null) {
            return ItemStack.EMPTY;
        }
        return result;
    }

    static boolean preservesConverterIdentity(CompoundTag original, CompoundTag converted) {
        return ConverterSnapshotOps.preservesIdentity(original, converted);
    }

    static boolean sameMcaPayloadExceptConverterMarkers(CompoundTag first, CompoundTag second) {
        return ConverterSnapshotOps.sameExceptConverterMarkers(first, second);
    }

    /**
     * Entity-side marker: the level is raised to at least 1, so a requested 0 or a negative value
     * still marks the entity with level 1; entities that are not carriers are ignored.
     */
    public static void markMcaConverterDiscount(Entity entity, int level) {
        applyConverterDiscountMarker(entity, Math.max(1, level));
    }

    /**
     * Reads the level only from entities implementing McaConverterDiscountCarrier, clamped below
     * at 0; every other entity reports 0.
     */
    public static int getConverterDiscountLevel(Entity entity) {
        if (entity instanceof McaConverterDiscountCarrier carrier) {
            return Math.max(0, carrier.mcaEvCompat$getConverterDiscountLevel());
        }
        return 0;
    }

    /**
     * Returns the entity's own converter discount level, falling back to the level stored on its
     * block-visual stack.
     */
    public static int getConverterDiscountLevelForTradeEntity(Entity entity) {
        int directLevel = getConverterDiscountLevel(entity);
        if (directLevel > 0) {
            return directLevel;
        }
        ItemStack visualStack = BlockVisualVillagers.getVisualStack(entity);
        return BlockVisualVillagers.hasVisualStack(visualStack)
                ? getConverterDiscountLevel(visualStack)
                : 0;
    }

    /**
     * Discounts apply only when compatibility is on and the entity is an MCA villager or has a
     * block-visual stack; the level comes from the entity or from its visual stack. The offer
     * count is logged as 0 for a null offer list.
     */
    public static void applyConverterDiscountForTrade(Entity entity, MerchantOffers offers) {
        if (!CompatConfig.isCompatibilityEnabled()) {
            return;
        }
        ItemStack visualStack = BlockVisualVillagers.getVisualStack(entity);
        if (!McaVillagerCompat.isMcaVillager(entity) && !BlockVisualVillagers.hasVisualStack(visualStack)) {
            return;
        }

        int discountLevel = getConverterDiscountLevelForTradeEntity(entity);
        int offerCount = offers == null ? 0 : offers.size();
        CompatLog.debug(
                "Preparing MCA trades for villager={}, converterCured={}, cureCount={}, discountLevel={}, offers={}",
                entity == null ? "unknown" : entity.getUUID(),
                discountLevel > 0,
                discountLevel,
                discountLevel,
                offerCount);
        if (discountLevel <= 0) {
            // Villagers without a discount marker keep their trades unchanged.
            return;
        }
        applyConverterDiscountToOffers(offers, discountLevel);
    }

    public static void applyConverterDiscountToOffers(MerchantOffers offers, int level) {
        ConverterDiscounts.applyToOffers(offers, level);
    }

    /**
     * Returns "" rather than null when the stack has no snapshot or the snapshot has no MCA
     * identity.
     */
    public static String getStoredMcaEntityTypeId(ItemStack stack) {
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack);
        return snapshot != null && snapshot.hasMcaIdentity() ? snapshot.entityType() : "";
    }

    /**
     * Name priority: a non-generic name in the stored data (root first, then MCAData); else the
     * root name even if it is generic; else the item's custom name component; else empty.
     */
    public static String getStoredMcaName(ItemStack stack) {
        String storedName = getStoredMcaNameFromData(stack);
        if (!storedName.isEmpty()) {
            return storedName;
        }
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            return stack.getHoverName().getString();
        }
        return "";
    }

    /**
     * Null for stacks without MCA data; otherwise the stored name as literal text, or the
     * translatable fallback key when no name is stored.
     */
    public static Component getMcaDisplayName(ItemStack stack) {
        if (getMcaVillagerData(stack) == null) {
            return null;
        }
        String storedName = getStoredMcaNameFromData(stack);
        return storedName.isEmpty()
                ? Component.translatable("item.mca_ev_compat.mca_villager")
                : Component.literal(storedName);
    }

    /**
     * Overwrites the item's custom name component; stacks without MCA data keep their current
     * name.
     */
    public static void applyMcaDisplayName(ItemStack stack) {
        Component displayName = getMcaDisplayName(stack);
        if (displayName != null) {
            stack.set(DataComponents.CUSTOM_NAME, displayName);
        }
    }

    /**
     * A real root villagerName or CustomName wins; a nested MCAData name is used only when the
     * root one is missing or generic. When both are generic, the root value is returned, which may
     * be generic or empty.
     */
    private static String getStoredMcaNameFromData(ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return "";
        }

        String rootName = getStoredMcaNameFromTag(villagerData);
        if (!rootName.isEmpty() && !isGenericStoredMcaName(rootName)) {
            return rootName;
        }

        if (NbtCompat.contains(villagerData, "MCAData", Tag.TAG_COMPOUND)) {
            String nestedName = getStoredMcaNameFromTag(villagerData.getCompoundOrEmpty("MCAData"));
            if (!nestedName.isEmpty() && !isGenericStoredMcaName(nestedName)) {
                return nestedName;
            }
        }

        return rootName;
    }

    /**
     * Generic means null, blank, or "Villager" or "MCA Villager" ignoring case and surrounding
     * spaces; a stack whose stored name is generic fails isCompleteStoredMcaVillagerStack.
     */
    private static boolean isGenericStoredMcaName(String name) {
        return name == null
                || name.isBlank()
                || "Villager".equalsIgnoreCase(name.trim())
                || "MCA Villager".equalsIgnoreCase(name.trim());
    }

    /**
     * villagerName takes precedence over CustomName; a blank villagerName falls through to
     * CustomName.
     */
    private static String getStoredMcaNameFromTag(CompoundTag villagerData) {
        if (villagerData.contains("villagerName")) {
            String villagerName = villagerData.getStringOr("villagerName", "").trim();
            if (!villagerName.isEmpty()) {
                return villagerName;
            }
        }

        String customName = readCustomNameString(villagerData);
        if (!customName.isEmpty()) {
            return customName;
        }

        return "";
    }

    /**
     * villagerName is written only when a non-generic name resolves, so a name from an earlier
     * snapshot can survive the later merge.
     */
    private static void storeMcaDisplayName(CompoundTag villagerData, Villager villager) {
        String name = getMcaEntityDisplayName(villager);
        if (!name.isEmpty()) {
            villagerData.putString("villagerName", name);
        }
    }

    /**
     * Resolution order: a non-generic custom name, then the family-tree entry name, then the
     * entity's own display name; empty when all of these are generic. Here "generic" also covers
     * the entity type's description, so the type's default name is not returned.
     */
    private static String getMcaEntityDisplayName(Villager villager) {
        Component customName = villager.getCustomName();
        String custom = customName == null ? "" : customName.getString().trim();
        if (!isGenericMcaEntityName(villager, custom)) {
            return custom;
        }

        // Fall back to the family-tree name, then to the entity's own name.
        try {
            // A failure in the family-tree lookup is logged at debug and treated as having no
            // name.
            String familyName = EntityRelationship.of(villager)
                    .map(relationship -> relationship.getFamilyEntry().getName())
                    .orElse("");
            if (!familyName.isBlank()) {
                return familyName.trim();
            }
        } catch (RuntimeException exception) {
            CompatLog.debug("Could not resolve MCA family-tree name for {}", villager.getUUID());
        }

        String fallback = villager.getName().getString().trim();
        return isGenericMcaEntityName(villager, fallback) ? "" : fallback;
    }

    /**
     * Only an unnamed villager gets a name, and only when one resolves; an existing custom name is
     * left as it is.
     */
    private static void ensureMcaCustomName(Villager villager) {
        if (villager.getCustomName() != null) {
            return;
        }
        String resolvedName = getMcaEntityDisplayName(villager);
        if (!resolvedName.isEmpty()) {
            villager.setCustomName(Component.literal(resolvedName));
        }
    }

    /**
     * Replaces the entity's name only when the stored name is real and the current one is missing
     * or generic, so a non-generic name already on the entity wins.
     */
    public static void restoreStoredMcaName(Villager villager, ItemStack stack) {
        String storedName = getStoredMcaName(stack);
        String currentName = villager.getCustomName() == null ? "" : villager.getCustomName().getString();
        if (!isGenericStoredMcaName(storedName) && isGenericStoredMcaName(currentName)) {
            villager.setCustomName(Component.literal(storedName));
        }
    }

    /**
     * Same as isGenericStoredMcaName, but also rejects the entity type's translated description.
     */
    private static boolean isGenericMcaEntityName(Villager villager, String name) {
        if (name == null || name.isBlank()) {
            return true;
        }
        String trimmed = name.trim();
        return trimmed.equalsIgnoreCase("Villager")
                || trimmed.equalsIgnoreCase("MCA Villager")
                || trimmed.equalsIgnoreCase(villager.getType().getDescription().getString());
    }

    /**
     * CustomName may be stored as JSON text or as a quoted string. A "text" field is extracted
     * first, then surrounding quotes are stripped, and otherwise the raw trimmed value is used.
     * For example, {"text":"Guard"} gives Guard, and "Guard" with its quotes also gives Guard.
     */
    private static String readCustomNameString(CompoundTag villagerData) {
        if (!villagerData.contains("CustomName")) {
            return "";
        }

        String customName = villagerData.getStringOr("CustomName", "").trim();
        if (customName.isEmpty()) {
            return "";
        }

        String textValue = extractJsonTextValue(customName);
        if (!textValue.isEmpty()) {
            return textValue;
        }

        if (customName.length() >= 2 && customName.startsWith("\"") && customName.endsWith("\"")) {
            return customName.substring(1, customName.length() - 1).trim();
        }

        return customName;
    }

    /**
     * Simple string scan, not a JSON parser: it finds the first "text" key, the next colon and the
     * next two double quotes, and returns the trimmed text between them. For {"text":"Guard"} the
     * key starts at 1, the colon is at 7 and the quotes are at 8 and 14, so the substring is
     * Guard; any missing piece yields empty.
     */
    private static String extractJsonTextValue(String json) {
        int textIndex = json.indexOf("\"text\"");
        if (textIndex < 0) {
            return "";
        }

        int colonIndex = json.indexOf(':', textIndex);
        if (colonIndex < 0) {
            return "";
        }

        int startQuote = json.indexOf('"', colonIndex + 1);
        if (startQuote < 0) {
            return "";
        }

        int endQuote = json.indexOf('"', startQuote + 1);
        if (endQuote <= startQuote) {
            return "";
        }

        return json.substring(startQuote + 1, endQuote).trim();
    }

    /**
     * Server-side capture, limited to MCA villager types that are alive and awake. The entity is
     * saved into a new item, which must pass the full completeness check (building a test entity);
     * the format is then stamped and the item goes into the empty main hand or the inventory. The
     * live villager is discarded only after the player has received the item, so each failure
     * before that leaves it in the world.
     */
    public static void captureMcaVillager(Villager villager, Player player) {
        if (player.level().isClientSide()) {
            return;
        }

        String typeId = McaVillagerCompat.getEntityTypeId(villager);
        if (!McaVillagerCompat.isMcaVillagerType(typeId)) {
            return;
        }

        if (!isPickupAllowed(villager)) {
            CompatLog.debug("Blocked MCA villager pickup for {} because Easy Villagers pickup conditions were not met", villager.getUUID());
            return;
        }

        Item easyVillagerItem = getEasyVillagerItem();
        if (easyVillagerItem == null) {
            McaEvCompat.LOGGER.error("Cannot capture MCA villager: item {} was not found", EASY_VILLAGER_ITEM_ID);
            return;
        }

        UUID originalUuid = villager.getUUID();
        ItemStack stack = new ItemStack(easyVillagerItem);
        if (!saveMcaVillagerToStack(stack, villager, player.level().getGameTime())) {
            McaEvCompat.LOGGER.warn("Cancelled MCA villager capture {} because the entity could not be serialized", originalUuid);
            return;
        }
        // A level that is not a ServerLevel also cancels the capture here, since the completeness
        // check needs one.
        if (!(player.level() instanceof ServerLevel serverLevel)
                || !isCompleteStoredMcaVillagerStack(serverLevel, stack)) {
            CompoundTag roundTrip = copyStoredMcaVillagerData(stack);
            String reason = McaSnapshotValidator.validateStoredData(roundTrip, typeId, true).reason();
            McaEvCompat.LOGGER.warn("Cancelled MCA villager capture {} because the data-component round trip was incomplete: {}",
                    originalUuid, reason);
            return;
        }
        markSnapshotFormat(stack, false);
        // When the hand is occupied and the inventory cannot take the item, the capture stops and
        // the villager stays.
        if (!giveStackToPlayer(player, stack)) {
            McaEvCompat.LOGGER.warn("Could not capture MCA villager {} because the player inventory was full", originalUuid);
            return;
        }

        McaSoundCompat.playPickupSound(villager);
        villager.discard();
        CompatLog.capture("Captured MCA villager {} as {}", originalUuid, typeId);
    }

    /**
     * The client reports SUCCESS without acting. The server spawns at the clicked block or next to
     * it and returns CONSUME on success, FAIL when spawning is blocked, and PASS for stacks
     * without MCA data.
     */
    public static InteractionResult placeMcaVillager(UseOnContext context) {
        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            McaEvCompat.LOGGER.warn("Cannot place MCA villager outside ServerLevel");
            return InteractionResult.FAIL;
        }

        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return InteractionResult.PASS;
        }

        // The villager lands inside the clicked block only when that block has an empty outline
        // shape; otherwise it lands on the neighbour across the clicked face.
        BlockPos placePos = getPlacementPos(level, context.getClickedPos(), context.getClickedFace());
        return spawnStoredMcaVillager(serverLevel, stack, placePos, 0.0F, "placed")
                ? InteractionResult.CONSUME
                : InteractionResult.FAIL;
    }

    /**
     * Spawns in front of the dispenser, facing its direction. The stack is returned either way and
     * is shrunk by one only if the spawn succeeded.
     */
    public static ItemStack dispenseMcaVillager(BlockSource source, ItemStack stack) {
        ServerLevel serverLevel = source.level();
        Direction direction = source.state().getValue(DispenserBlock.FACING);
        BlockPos placePos = source.pos().relative(direction);
        spawnStoredMcaVillager(serverLevel, stack, placePos, direction.toYRot(), "dispensed");
        return stack;
    }

    /**
     * Dependency presence is computed once, in DependencyState's static initializer on first use,
     * so ModList is not queried on every check.
     */
    private static boolean modsLoaded() {
        return DependencyState.AVAILABLE;
    }

    private static final class DependencyState {
        private static final boolean AVAILABLE = dependenciesAvailable();

        private static boolean dependenciesAvailable() {
            ModList modList = ModList.get();
            return modList.isLoaded("easy_villagers") && modList.isLoaded("mca");
        }
    }

    /**
     * Pickup needs a living villager that is not sleeping.
     */
    private static boolean isPickupAllowed(Villager villager) {
        return villager.isAlive() && !villager.isSleeping();
    }

    /**
     * Matches the item's registry id string against easy_villagers:villager; a null key yields
     * false.
     */
    public static boolean isEasyVillagerItem(ItemStack stack) {
        Item item = stack.getItem();
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return id != null && EASY_VILLAGER_ITEM_ID.equals(id.toString());
    }

    private static Item getEasyVillagerItem() {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(EASY_VILLAGER_ITEM_ID));
    }

    private static CompoundTag getMcaVillagerData(ItemStack stack) {
        return McaVillagerCompat.getStoredMcaData(stack);
    }

    private static String resolveMcaEntityType(ItemStack stack, CompoundTag villagerData) {
        return McaVillagerCompat.resolveStoredMcaEntityType(stack, villagerData);
    }

    /**
     * UUID lookup order: compat OriginalUUID first, then the snapshot's UUID tag, else null; the
     * compat value wins when the two differ.
     */
    private static UUID getStoredUuid(ItemStack stack, CompoundTag villagerData) {
        CompoundTag compatData = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        if (compatData != null && NbtCompat.hasUuid(compatData, "OriginalUUID")) {
            return NbtCompat.getUuid(compatData, "OriginalUUID");
        }

        if (NbtCompat.hasUuid(villagerData, "UUID")) {
            return NbtCompat.getUuid(villagerData, "UUID");
        }

        return null;
    }

    /**
     * An empty main hand receives the stack directly; otherwise Inventory.add decides, returning
     * false when it cannot take the stack.
     */
    private static boolean giveStackToPlayer(Player player, ItemStack stack) {
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            return true;
        }

        return player.getInventory().add(stack);
    }

    private static BlockPos getPlacementPos(Level level, BlockPos clickedPos, Direction clickedFace) {
        BlockState state = level.getBlockState(clickedPos);
        VoxelShape shape = state.getShape(level, clickedPos);
        return shape.isEmpty() ? clickedPos : clickedPos.relative(clickedFace);
    }

    /**
     * Shared by placement and dispensing. The stack must be complete or repairable and must
     * resolve to a registered MCA entity type that creates a Villager. Its UUID must not belong to
     * an entity loaded in any level of the server, so the same villager is not spawned twice. One
     * item is consumed only after addFreshEntity accepts the entity; each blocked case logs and
     * leaves the stack count unchanged.
     */
    private static boolean spawnStoredMcaVillager(ServerLevel serverLevel, ItemStack stack, BlockPos placePos, float yaw, String action) {
        if (!ensureCompleteStoredMcaVillagerStack(serverLevel, stack)) {
            McaEvCompat.LOGGER.warn(
                    "Blocked MCA villager {} because its snapshot could not be validated or repaired; the item was not consumed",
                    action);
            return false;
        }
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return false;
        }

        String typeId = resolveMcaEntityType(stack, villagerData);
        if (!McaVillagerCompat.isMcaVillagerType(typeId)) {
            McaEvCompat.LOGGER.warn("Blocked MCA villager {} because no valid MCA entity type was stored on the item", action);
            return false;
        }

        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(typeId));
        if (entityType == null) {
            McaEvCompat.LOGGER.error("Cannot {} MCA villager: entity type {} was not found", action, typeId);
            return false;
        }

        Entity entity = entityType.create(serverLevel, EntitySpawnReason.LOAD);
        if (!(entity instanceof Villager restoredVillager)) {
            McaEvCompat.LOGGER.error("Cannot {} MCA villager: {} did not create a Villager entity", action, typeId);
            return false;
        }

        CompoundTag dataCopy = prepareMcaHydrationData(villagerData, typeId);
        // Same hydration order as createStoredMcaVillagerEntity: stabilize the profession, compute
        // the restored XP, load, then apply the name and the profession.
        String storedProfessionId = stabilizeStoredProfession(dataCopy);
        int restoredXp = getRestoredProfessionXp(stack, dataCopy, storedProfessionId);
        ValueIoCompat.loadEntity(restoredVillager, dataCopy, serverLevel.registryAccess());
        restoreStoredMcaName(restoredVillager, stack);
        applyStoredProfession(restoredVillager, dataCopy, storedProfessionId, restoredXp);
        // The discount level here comes only from the hydrated villager data, not from the compat
        // tag.
        int converterDiscountLevel = getStoredConverterDiscountLevel(dataCopy);
        applyConverterDiscountMarker(restoredVillager, converterDiscountLevel);

        // The duplicate-UUID check runs after the entity is built but before it is added, so a
        // duplicate is rejected without touching the level.
        UUID originalUuid = getStoredUuid(stack, dataCopy);
        if (originalUuid != null) {
            Entity existingEntity = findLoadedEntity(serverLevel, originalUuid);
            if (existingEntity != null) {
                McaEvCompat.LOGGER.warn("Blocked MCA villager {} because UUID {} already exists as {}; the item was not consumed",
                        action, originalUuid, McaVillagerCompat.getEntityTypeId(existingEntity));
                return false;
            }
        }

        if (originalUuid != null) {
            restoredVillager.setUUID(originalUuid);
        }
        // Block centre on x and z, with yaw from the caller (0 for placement, the dispenser facing
        // for dispensing) and pitch 0.
        restoredVillager.snapTo(placePos.getX() + 0.5D, placePos.getY(), placePos.getZ() + 0.5D, yaw, 0.0F);
        boolean spawned = serverLevel.addFreshEntity(restoredVillager);
        if (!spawned) {
            McaEvCompat.LOGGER.warn("Server rejected MCA villager {} for type {} and UUID {}", action, typeId, originalUuid);
            return false;
        }
        // Profession and XP are applied a second time after the entity joins the level, so the
        // stored values are the ones in effect on the spawned villager.
        applyStoredProfession(restoredVillager, dataCopy, storedProfessionId, restoredXp);
        stack.shrink(1);

        CompatLog.restore(
                "Restored MCA villager converter discount marker: cured={}, cureCount={}, discountLevel={}",
                converterDiscountLevel > 0,
                converterDiscountLevel,
                converterDiscountLevel);
        CompatLog.restore("MCA villager {} as {} with UUID {}", action, typeId, restoredVillager.getUUID());
        return true;
    }

    /**
     * Log helper; returns "unknown" when there is no MCA data or no UUID.
     */
    public static String getStoredMcaUuidForLog(ItemStack stack) {
        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return "unknown";
        }
        UUID uuid = getStoredUuid(stack, villagerData);
        return uuid == null ? "unknown" : uuid.toString();
    }

    /**
     * Searches every loaded level of the server, not only the destination, so a villager loaded in
     * another dimension also counts as existing.
     */
    private static Entity findLoadedEntity(ServerLevel destination, UUID uuid) {
        for (ServerLevel level : destination.getServer().getAllLevels()) {
            Entity existing = level.getEntity(uuid);
            if (existing != null) {
                return existing;
            }
        }
        return null;
    }

    /**
     * Merges an updated snapshot into the previous one while preserving keys the update does not know.
     */
    static CompoundTag mergePreservingUnknown(CompoundTag previous, CompoundTag updated) {
        return SnapshotNbtOps.mergePreservingUnknown(previous, updated);
    }

    /**
     * For stable professions (any non-empty id other than minecraft:none and minecraft:nitwit),
     * raises a stored level of 0 or less to 1 inside the VillagerData compound. Returns the
     * profession id in every case, or empty when there is no VillagerData.
     */
    public static String stabilizeStoredProfession(CompoundTag villagerData) {
        String professionId = getProfessionId(villagerData);
        if (!shouldKeepProfessionStable(professionId)) {
            return professionId;
        }

        CompoundTag villagerDataTag = villagerData.getCompoundOrEmpty("VillagerData");
        if (villagerDataTag.getIntOr("level", 0) <= 0) {
            villagerDataTag.putInt("level", 1);
        }
        return professionId;
    }

    /**
     * For stable professions, records two markers: the XP before stabilization and the XP after
     * merging. Non-stable professions clear both. When the same villager already has both markers,
     * they are kept, so the first capture's pair persists across later saves. If that villager's
     * previous snapshot held exactly 1 XP, both markers are recorded as 0.
     */
    private static void writeProfessionXpMarkers(
            CompoundTag compatData, CompoundTag previousData, boolean sameVillager,
            String professionId, int originalXp, int stabilizedXp) {
        if (!shouldKeepProfessionStable(professionId)) {
            compatData.remove("McaEvProfessionXpOriginal");
            compatData.remove("McaEvProfessionXpBaseline");
            return;
        }

        if (sameVillager && compatData.contains("McaEvProfessionXpOriginal")
                && compatData.contains("McaEvProfessionXpBaseline")) {
            return;
        }

        // A previous snapshot of the same villager holding the minimum stable XP is treated as an XP 0 baseline.
        int xpBeforeStabilization = originalXp;
        int baselineXp = stabilizedXp;
        if (sameVillager && previousData != null && previousData.getIntOr("Xp", 0) == MIN_STABLE_PROFESSION_XP) {
            xpBeforeStabilization = 0;
            baselineXp = 0;
        }
        compatData.putInt("McaEvProfessionXpOriginal", xpBeforeStabilization);
        compatData.putInt("McaEvProfessionXpBaseline", baselineXp);
    }

    /**
     * Re-applies the XP gap from an earlier capture as offset = max(0, baseline - original), added
     * to the villager's actual XP. For example, markers original 0 and baseline 1 with an actual
     * XP of 5 give a stored Xp of 6. It needs the same villager, the same stable profession as
     * before and both markers; otherwise the merged Xp stays as it is.
     */
    private static void applyStableProfessionXpOffset(
            CompoundTag villagerData, CompoundTag previousData, CompoundTag previousCompatData,
            boolean sameVillager, String professionId, int actualXp) {
        if (!sameVillager || !shouldKeepProfessionStable(professionId) || previousData == null
                || !professionId.equals(getProfessionId(previousData)) || previousCompatData == null
                || !previousCompatData.contains("McaEvProfessionXpOriginal")
                || !previousCompatData.contains("McaEvProfessionXpBaseline")) {
            return;
        }

        int originalXp = previousCompatData.getIntOr("McaEvProfessionXpOriginal", 0);
        int baselineXp = previousCompatData.getIntOr("McaEvProfessionXpBaseline", 0);
        int offset = Math.max(0, baselineXp - originalXp);
        if (offset > 0) {
            villagerData.putInt("Xp", Math.max(0, actualXp) + offset);
        }
    }

    /**
     * Reads the markers only when both exist and lets ProfessionXpAccounting turn the stored Xp
     * back into the villager's actual XP; without markers it passes zeros and hasMarker false.
     */
    private static int getRestoredProfessionXp(ItemStack stack, CompoundTag villagerData, String professionId) {
        CompoundTag compatData = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        boolean hasMarker = compatData != null
                && compatData.contains("McaEvProfessionXpOriginal")
                && compatData.contains("McaEvProfessionXpBaseline");
        return ProfessionXpAccounting.restoreActualXp(
                professionId, villagerData.getIntOr("Xp", 0), hasMarker,
                hasMarker ? compatData.getIntOr("McaEvProfessionXpOriginal", 0) : 0,
                hasMarker ? compatData.getIntOr("McaEvProfessionXpBaseline", 0) : 0);
    }

    /**
     * Applies only stable professions: the registered profession with the stored level (at least
     * 1) is set on the entity's VillagerData, XP is set to restoredXp, and the marker tags are
     * refreshed. An id that is unregistered or fails to parse is logged and leaves the entity as
     * loaded.
     */
    private static void applyStoredProfession(Villager villager, CompoundTag villagerData, String professionId, int restoredXp) {
        if (!shouldKeepProfessionStable(professionId)) {
            return;
        }

        Holder<VillagerProfession> profession = getVillagerProfession(professionId);
        if (profession == null) {
            McaEvCompat.LOGGER.warn("Could not restore MCA villager profession because {} is not registered", professionId);
            return;
        }

        int level = 1;
        if (villagerData.contains("VillagerData")) {
            level = Math.max(1, villagerData.getCompoundOrEmpty("VillagerData").getIntOr("level", 0));
        }

        villager.setVillagerData(villager.getVillagerData().withProfession(profession).withLevel(level));
        villager.setVillagerXp(restoredXp);
        replaceStableProfessionTag(villager, professionId, level, restoredXp);
        CompatLog.restore("Applied stored MCA profession {} at level {} with XP {}", professionId, level, villager.getVillagerXp());
    }

    /**
     * Removes every stable-profession and restore-XP tag from the entity, iterating over a copy
     * because removeTag changes the tag set. It then adds a tag such as
     * mca_ev_compat:stable_profession:minecraft:farmer:1, but only when the restored XP is 0.
     */
    private static void replaceStableProfessionTag(Villager villager, String professionId, int level, int restoredXp) {
        String prefix = "mca_ev_compat:stable_profession:";
        String restoreXpPrefix = "mca_ev_compat:restore_xp:";
        for (String tag : new ArrayList<>(villager.entityTags())) {
            if (tag.startsWith(prefix) || tag.startsWith(restoreXpPrefix)) {
                villager.removeTag(tag);
            }
        }
        // The profession marker is only kept while the villager has no XP.
        if (restoredXp == 0) {
            villager.addTag(prefix + professionId + ":" + level);
        }
    }

    /**
     * Returns an empty string when the data is null or lacks VillagerData.
     */
    private static String getProfessionId(CompoundTag villagerData) {
        if (villagerData != null && villagerData.contains("VillagerData")) {
            return villagerData.getCompoundOrEmpty("VillagerData").getStringOr("profession", "");
        }
        return "";
    }

    private static boolean shouldKeepProfessionStable(String professionId) {
        return professionId != null
                && !professionId.isEmpty()
                && !"minecraft:none".equals(professionId)
                && !"minecraft:nitwit".equals(professionId);
    }

    /**
     * Each slot receives a copy, so the source entity keeps its own stacks.
     */
    private static void syncEquipmentSlot(LivingEntity source, VillagerEntityMCA target, EquipmentSlot slot) {
        ItemStack equipment = source.getItemBySlot(slot);
        target.setItemSlot(slot, equipment.copy());
        mirrorEquipmentIntoMcaInventory(target.getInventory(), equipment);
    }

    /**
     * Skips empty equipment and items already present with equal components; otherwise the first
     * empty slot receives a copy, and a full inventory simply leaves the item out.
     */
    private static void mirrorEquipmentIntoMcaInventory(SimpleContainer inventory, ItemStack equipment) {
        if (inventory == null || equipment.isEmpty()) {
            return;
        }

        int emptySlot = -1;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack existing = inventory.getItem(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, equipment)) {
                return;
            }

            if (emptySlot < 0 && existing.isEmpty()) {
                emptySlot = slot;
            }
        }

        if (emptySlot >= 0) {
            inventory.setItem(emptySlot, equipment.copy());
        }
    }

    /**
     * Identifier.parse throws on malformed ids; that and any other runtime failure are logged and
     * mapped to null, as is an id missing from the registry.
     */
    private static Holder<VillagerProfession> getVillagerProfession(String professionId) {
        try {
            return BuiltInRegistries.VILLAGER_PROFESSION.get(Identifier.parse(professionId)).orElse(null);
        } catch (RuntimeException exception) {
            McaEvCompat.LOGGER.warn("Invalid MCA villager profession id {}", professionId);
            return null;
        }
    }

    /**
     * Adult transition: the entity gets age 0, the ADULT state and refreshed dimensions, and is
     * then saved. Only Age, AgeState and Clothes from that save are copied onto the original
     * snapshot, so everything else in the stored data stays as before. The incubator counter is
     * then set to 0 through updateCustomTag.
     */
    private static boolean growStoredMcaVillagerToAdult(ServerLevel serverLevel, ItemStack stack,
            Villager villager) {
        CompoundTag original = copyStoredMcaVillagerData(stack);
        if (original == null || !(villager instanceof VillagerLike<?> mcaVillager)) {
            return false;
        }
        villager.setAge(0);
        mcaVillager.setAgeState(AgeState.ADULT);
        villager.refreshDimensions();

        CompoundTag transitioned = ValueIoCompat.saveEntity(villager, serverLevel.registryAccess());
        mergeAdultTransitionFields(transitioned, original);
        StackDataCompat.setEasyVillagerData(stack, sanitizeStoredVillagerData(original));
        applyMcaDisplayName(stack);
        StackDataCompat.updateCustomTag(stack, "mca_easy_villagers_compat", tag -> tag.putInt("McaEvIncubatorRemainingTicks", 0));
        CompatLog.block("Finished MCA Incubator growth and committed MCA's adult clothing transition");
        return isValidStoredMcaVillagerStack(stack);
    }

    /**
     * Age is forced to 0 in the target; AgeState and Clothes are copied from the transitioned save
     * when present at its root or in its MCAData.
     */
    static void mergeAdultTransitionFields(CompoundTag transitioned, CompoundTag target) {
        target.putInt("Age", 0);
        copyMcaTransitionField(transitioned, target, "AgeState");
        copyMcaTransitionField(transitioned, target, "Clothes");
    }

    /**
     * The root value is preferred over the MCAData value; nothing is written when neither has the
     * key.
     */
    private static void copyMcaTransitionField(CompoundTag source, CompoundTag target, String key) {
        Tag value = source.get(key);
        if (value == null && NbtCompat.contains(source, "MCAData", Tag.TAG_COMPOUND)) {
            value = source.getCompoundOrEmpty("MCAData").get(key);
        }
        if (value != null) {
            putMcaTransitionField(target, key, value);
        }
    }

    /**
     * Writes one copy at the root and, when the target has an MCAData compound, another copy
     * inside it, keeping both locations in agreement.
     */
    private static void putMcaTransitionField(CompoundTag target, String key, Tag value) {
        target.put(key, value.copy());
        if (NbtCompat.contains(target, "MCAData", Tag.TAG_COMPOUND)) {
            target.getCompoundOrEmpty("MCAData").put(key, value.copy());
        }
    }

    /**
     * The compat tag level wins whenever the key exists, clamped below at 0, so an explicit 0 also
     * blocks the fallback. Otherwise the marker inside the stored villager data is read, and the
     * result is 0 when there is no data.
     */
    public static int getConverterDiscountLevel(ItemStack stack) {
        CompoundTag compatData = StackDataCompat.getCustomTag(stack, "mca_easy_villagers_compat");
        if (compatData != null && compatData.contains("McaEvConverterDiscountLevel")) {
            return Math.max(0, compatData.getIntOr("McaEvConverterDiscountLevel", 0));
        }

        CompoundTag villagerData = getMcaVillagerData(stack);
        if (villagerData == null) {
            return 0;
        }

        return getStoredConverterDiscountLevel(villagerData);
    }

    public static int getStoredConverterDiscountLevel(CompoundTag villagerData) {
        return ConverterDiscounts.readStoredLevel(villagerData);
    }

    /**
     * Levels of 0 or less are ignored, so this path does not clear an entity's existing level.
     */
    private static void applyConverterDiscountMarker(Entity entity, int level) {
        if (entity instanceof McaConverterDiscountCarrier carrier && level > 0) {
            carrier.mcaEvCompat$setConverterDiscountLevel(level);
        }
    }

    public static void writeConverterDiscountMarker(CompoundTag villagerData, int level) {
        writeConverterDiscountMarker(villagerData, level, null);
    }

    public static void writeConverterDiscountMarker(CompoundTag villagerData, int level, UUID playerUuid) {
        ConverterDiscounts.writeMarker(villagerData, level, playerUuid);
    }

    private static int clampConverterCureCount(int level) {
        return ConverterDiscounts.clamp(level);
    }

}
