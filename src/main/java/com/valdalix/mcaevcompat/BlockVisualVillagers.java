/*
 * Tracks MCA villager item stacks that Easy Villagers blocks display or process, and decides which
 * copy counts as authoritative. Block entities implementing McaVisualVillagerHolder keep a process
 * stack and a visual stack; reads prefer the process stack, then the visual stack, then a
 * sanitized copy of the block's raw stored villager. Writes pass a guard that refuses to replace a
 * complete snapshot with an incomplete one, or with one whose identity or MCA payload differs
 * beyond age, incubator progress and, for adult transitions, clothes. Merge methods fold fresher
 * vanilla villager state into a copy of the visual stack, read/write methods persist it, and
 * entity-keyed weak maps hold per-entity visual stacks and client refresh ticks.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.config.CompatConfig;
import com.valdalix.mcaevcompat.mixin.VillagerTileentityAccessor;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class BlockVisualVillagers {
    /**
     * Last game tick at which each client-side entity was refreshed; weak keys let entries go once
     * the entity is otherwise unreferenced, and the synchronized wrapper serializes access to the
     * map.
     */
    private static final Map<Entity, Long> CLIENT_VIEW_TICKS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Server side always answers true; client side answers true at most once per game tick per
     * entity: a first call at tick 100 stores 100 and returns true, a second call at tick 100
     * finds 100 and returns false, and a call at tick 101 returns true again. A null entity gives
     * false.
     */
    public static boolean shouldRefreshClientView(Entity entity) {
        if (entity == null) {return false;}
        if (!entity.level().isClientSide()) {return true;}
        long tick = entity.level().getGameTime();
        Long previous = CLIENT_VIEW_TICKS.put(entity, tick);
        // The boxed previous value unboxes against the primitive tick, so this is a numeric
        // comparison rather than a reference comparison.
        return previous == null || previous != tick;
    }

    /**
     * Vanilla keys copied verbatim from fresher data onto the visual villager tag; a key missing
     * from the source leaves the target's value as it was.
     */
    private static final String[] VANILLA_MUTABLE_STATE = {"VillagerData", "Xp", "Offers", "Gossips", "LastRestock", "RestocksToday", "Age", "ForcedAge", "InLove", "Willing", "Health", "AbsorptionAmount"};
    /**
     * Sanitized visual stack per entity, written by register and read by getVisualStack.
     */
    private static final Map<Entity, ItemStack> VISUAL_STACKS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Sources already warned about a rejected replacement, so repeated rejections log once until a
     * successful set removes the entry.
     */
    private static final Map<Object, Boolean> WARNED_SNAPSHOT_DOWNGRADES = Collections.synchronizedMap(new WeakHashMap<>());

    private BlockVisualVillagers() {
    }

    /**
     * Returns EMPTY when block compatibility is switched off in config or CompatLogic does not
     * handle the stack; otherwise sanitizes a copy, leaving the caller's stack unchanged.
     */
    public static ItemStack copyVisualStack(ItemStack stack) {
        if (!CompatConfig.shouldEnableAnyEasyVillagersBlockCompatibility()) {
            return ItemStack.EMPTY;
        }
        if (!CompatLogic.shouldHandleStack(stack)) {
            return ItemStack.EMPTY;
        }

        ItemStack copy = stack.copy();
        CompatLogic.sanitizeStoredMcaVillagerStack(copy);
        return copy;
    }

    public static boolean hasVisualStack(ItemStack stack) {
        return !stack.isEmpty() && CompatLogic.shouldHandleStack(stack);
    }

    /**
     * Complete means a snapshot readable with the false flag, carrying MCA identity, whose
     * villager data passes stored-data validation with the flag set to true.
     */
    public static boolean hasCompleteVisualStack(ItemStack stack) {
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack, false);
        return snapshot != null && snapshot.hasMcaIdentity()
                && McaSnapshotValidator.validateStoredData(
                        snapshot.villagerDataCopy(), snapshot.entityType(), true).complete();
    }

    /**
     * A present stored parent is returned unchanged; only when it is null or empty is a complete
     * visual stack copied back with its count forced to 1, so a visual stack of count 3 yields a
     * one-item parent.
     */
    public static ItemStack recoverMissingBreederParent(ItemStack storedStack, ItemStack visualStack) {
        if (storedStack != null && !storedStack.isEmpty()) {
            return storedStack;
        }
        if (!hasCompleteVisualStack(visualStack)) {
            return ItemStack.EMPTY;
        }

        ItemStack recovered = visualStack.copy();
        recovered.setCount(1);
        return recovered;
    }

    /**
     * The process stack wins over the visual stack, and either is returned as the holder's getter
     * gives it with no copy made here; only the fallback is copied and sanitized, and an unhandled
     * fallback gives EMPTY.
     */
    public static ItemStack getAuthoritativeMcaStack(Object source, ItemStack fallback) {
        if (source instanceof McaVisualVillagerHolder holder) {
            ItemStack processStack = holder.mcaEvCompat$getProcessVillagerStack();
            if (hasVisualStack(processStack)) {
                return processStack;
            }

            ItemStack visualStack = holder.mcaEvCompat$getVisualVillagerStack();
            if (hasVisualStack(visualStack)) {
                return visualStack;
            }
        }

        if (CompatLogic.shouldHandleStack(fallback)) {
            return CompatLogic.sanitizeStoredMcaVillagerStack(fallback.copy());
        }

        return ItemStack.EMPTY;
    }

    /**
     * The raw stored villager comes from the accessor only for villager block entities; any other
     * source starts from EMPTY and so ends at EMPTY unless it is a holder with handled stacks.
     */
    public static ItemStack getAuthoritativeMcaStack(Object source) {
        ItemStack rawStored = source instanceof VillagerTileentityAccessor accessor
                ? accessor.mcaEvCompat$getStoredVillager()
                : ItemStack.EMPTY;
        return getAuthoritativeMcaStack(source, rawStored);
    }

    /**
     * The accepted/rejected result is discarded, so a rejected replacement shows only as the
     * one-time warning.
     */
    public static void setAuthoritativeMcaStack(Object source, ItemStack stack) {
        trySetAuthoritativeMcaStack(source, stack);
    }

    /** Returns whether the provided stack is now authoritative. */
    public static boolean trySetAuthoritativeMcaStack(Object source, ItemStack stack) {
        return trySetAuthoritativeMcaStack(source, stack, false);
    }

    /**
     * Same guarded set, but differences in Clothes are also ignored, so an incubated child can be
     * accepted as an adult wearing new clothes.
     */
    public static boolean tryCompleteIncubatorAdultTransition(Object source, ItemStack stack) {
        return trySetAuthoritativeMcaStack(source, stack, true);
    }

    /**
     * A non-holder source returns false with no side effects. On acceptance the process and visual
     * stacks each get their own copy so they never share one mutable instance, and the warning
     * flag is cleared so a later rejection warns again.
     */
    private static boolean trySetAuthoritativeMcaStack(
            Object source, ItemStack stack, boolean allowAdultClothes) {
        if (source instanceof McaVisualVillagerHolder holder) {
            ItemStack candidate = stack == null ? ItemStack.EMPTY : stack.copy();
            ItemStack current = holder.mcaEvCompat$getProcessVillagerStack();
            String rejectionReason = protectedSnapshotRejection(
                    current, candidate, allowAdultClothes);
            if (rejectionReason != null) {
                // put returns null only the first time this source is flagged, which limits the
                // warning to once per run of rejections.
                if (WARNED_SNAPSHOT_DOWNGRADES.put(source, Boolean.TRUE) == null) {
                    McaEvCompat.LOGGER.warn(
                            "Rejected MCA process snapshot replacement: {}",
                            rejectionReason);
                }
                return false;
            }
            holder.mcaEvCompat$setProcessVillagerStack(candidate.copy());
            holder.mcaEvCompat$setVisualVillagerStack(candidate.copy());
            WARNED_SNAPSHOT_DOWNGRADES.remove(source);
            return true;
        }
        return false;
    }

    /**
     * Hands the stack straight to the holder without the snapshot guard used by
     * trySetAuthoritativeMcaStack.
     */
    public static void commitAuthoritativeMcaStack(Object source, ItemStack stack) {
        if (source instanceof McaVisualVillagerHolder holder) {
            holder.mcaEvCompat$commitStoredVillagerStack(stack);
        }
    }

    /**
     * An unhandled visual stack, an empty update or an update without villager data returns the
     * visual stack itself. Otherwise a copy gets the listed vanilla keys and the first 8 inventory
     * slots from the update, while every other key, including MCA fields, keeps the visual value.
     */
    public static ItemStack mergeEasyVillagerState(ItemStack visualStack, ItemStack updatedEasyStack) {
        if (!hasVisualStack(visualStack) || updatedEasyStack.isEmpty()) {
            return visualStack;
        }

        CompoundTag updatedData = StackDataCompat.getEasyVillagerData(updatedEasyStack);
        if (updatedData == null) {
            return visualStack;
        }

        ItemStack mergedStack = visualStack.copy();
        CompoundTag visualData = StackDataCompat.getOrCreateEasyVillagerData(mergedStack);
        // Copying comes before stabilizing and sanitizing so those steps act on the merged values
        // instead of being overwritten by them.
        copyVanillaMutableState(updatedData, visualData);
        mergeVanillaInventorySlots(updatedData, visualData);
        CompatLogic.stabilizeStoredProfession(visualData);
        CompatLogic.sanitizeStoredVillagerData(visualData);
        StackDataCompat.setEasyVillagerData(mergedStack, visualData);
        CompatLogic.applyMcaDisplayName(mergedStack);
        return mergedStack;
    }

    /**
     * Like mergeEasyVillagerState, but the fresh data is the live villager's saved NBT; a living
     * entity that is not a Villager still gets the stabilize, sanitize and name pass over an
     * unchanged copy.
     */
    public static ItemStack mergeEasyVillagerEntityState(
            ItemStack visualStack, Entity entity, HolderLookup.Provider provider) {
        if (!hasVisualStack(visualStack)
                || !(entity instanceof LivingEntity livingEntity) || provider == null) {
            return visualStack;
        }

        ItemStack mergedStack = visualStack.copy();
        CompoundTag visualData = StackDataCompat.getOrCreateEasyVillagerData(mergedStack);
        if (livingEntity instanceof Villager villager) {
            CompoundTag entityData = ValueIoCompat.saveEntity(villager, provider);
            copyVanillaMutableState(entityData, visualData);
            mergeVanillaInventorySlots(entityData, visualData);
        }
        CompatLogic.stabilizeStoredProfession(visualData);
        CompatLogic.sanitizeStoredVillagerData(visualData);
        StackDataCompat.setEasyVillagerData(mergedStack, visualData);
        CompatLogic.applyMcaDisplayName(mergedStack);
        return mergedStack;
    }

    /**
     * Unlike the entity merge, the whole Inventory list is replaced instead of only 8 slots, and
     * armor and hand items are always rewritten from the live equipment slots, even for
     * non-Villager living entities.
     */
    public static ItemStack mergeInventoryViewerEntityState(
            ItemStack visualStack, Entity entity, HolderLookup.Provider provider) {
        if (!hasVisualStack(visualStack)
                || !(entity instanceof LivingEntity livingEntity) || provider == null) {
            return visualStack;
        }

        ItemStack mergedStack = visualStack.copy();
        CompoundTag visualData = StackDataCompat.getOrCreateEasyVillagerData(mergedStack);
        if (livingEntity instanceof Villager villager) {
            CompoundTag entityData = ValueIoCompat.saveEntity(villager, provider);
            copyVanillaMutableState(entityData, visualData);
            copyTag(entityData, visualData, "Inventory");
        }

        // List index order is feet, legs, chest, head here and main hand, off hand below; readers
        // of these tags rely on that order.
        visualData.put("ArmorItems", saveItemStackList(
                List.of(livingEntity.getItemBySlot(EquipmentSlot.FEET),
                        livingEntity.getItemBySlot(EquipmentSlot.LEGS),
                        livingEntity.getItemBySlot(EquipmentSlot.CHEST),
                        livingEntity.getItemBySlot(EquipmentSlot.HEAD)), provider));
        visualData.put("HandItems", saveItemStackList(
                List.of(livingEntity.getItemBySlot(EquipmentSlot.MAINHAND),
                        livingEntity.getItemBySlot(EquipmentSlot.OFFHAND)), provider));
        CompatLogic.stabilizeStoredProfession(visualData);
        CompatLogic.sanitizeStoredVillagerData(visualData);
        StackDataCompat.setEasyVillagerData(mergedStack, visualData);
        CompatLogic.applyMcaDisplayName(mergedStack);
        return mergedStack;
    }

    /**
     * A null entity is ignored, and an entry already matching by item and components is left
     * alone; otherwise a handled stack is stored as a sanitized copy and an unhandled or empty
     * stack removes the entry.
     */
    public static void register(Entity entity, ItemStack stack) {
        if (entity == null) {
            return;
        }

        ItemStack previous = VISUAL_STACKS.get(entity);
        if (previous != null && ItemStack.isSameItemSameComponents(previous, stack)) {
            return;
        }

        if (hasVisualStack(stack)) {
            VISUAL_STACKS.put(entity, CompatLogic.sanitizeStoredMcaVillagerStack(stack.copy()));
        } else {
            VISUAL_STACKS.remove(entity);
        }
    }

    /**
     * Hands back the stored instance itself, not a copy, or EMPTY for a null or unregistered
     * entity.
     */
    public static ItemStack getVisualStack(Entity entity) {
        if (entity == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = VISUAL_STACKS.get(entity);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * With a provider, the full serialized stack is stored under the key. Without one, or when
     * serialization gives an empty tag, a compound holding sanitized "villager" data and the
     * compat tag is written instead, and nothing is written if both are absent or the stack is not
     * handled.
     */
    public static void writeVisualStack(CompoundTag tag, String key, ItemStack stack, HolderLookup.Provider provider) {
        if (!hasVisualStack(stack)) {
            return;
        }

        if (provider != null) {
            CompoundTag serializedStack = ValueIoCompat.saveItemStack(stack, provider);
            if (!serializedStack.isEmpty()) {
                tag.put(key, serializedStack);
                return;
            }
            // Without a full serialized stack, fall back to the split villager/compat payload below.
        }

        CompoundTag stackTag = new CompoundTag();
        CompoundTag villagerData = StackDataCompat.getEasyVillagerData(stack);
        CompoundTag compatData = StackDataCompat.getCustomTag(stack, CompatNbtKeys.COMPAT_TAG);

        if (villagerData != null) {
            stackTag.put("villager", CompatLogic.sanitizeStoredVillagerData(villagerData.copy()));
        }

        if (compatData != null) {
            stackTag.put(CompatNbtKeys.COMPAT_TAG, compatData);
        }

        if (!stackTag.isEmpty()) {
            tag.put(key, stackTag);
        }
    }

    /**
     * Stores through the optional item codec only for handled stacks, so the key stays absent for
     * anything else.
     */
    public static void writeVisualStack(ValueOutput output, String key, ItemStack stack) {
        if (hasVisualStack(stack)) {
            output.store(key, ItemStack.OPTIONAL_CODEC, stack);
        }
    }

    /**
     * A missing key reads as EMPTY; legacy migration edits the read stack in place before the
     * handled check, and a sanitized copy is returned.
     */
    public static ItemStack readVisualStack(ValueInput input, String key) {
        ItemStack stack = input.read(key, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        if (!stack.isEmpty()) {
            LegacyDataMigrator.migrateStack(stack);
        }
        return hasVisualStack(stack) ? copyVisualStack(stack) : ItemStack.EMPTY;
    }

    public static ItemStack readVisualStack(CompoundTag tag, String key) {
        return readVisualStack(tag, key, null);
    }

    /**
     * The full-stack form is tried only with a provider and an "id" entry; a load failure or an
     * unhandled result falls back to the split payload. Absent sub-tags read as empty compounds
     * and are passed on to createMcaVillagerStack.
     */
    public static ItemStack readVisualStack(CompoundTag tag, String key, HolderLookup.Provider provider) {
        if (!tag.contains(key)) {
            return ItemStack.EMPTY;
        }

        CompoundTag stackTag = tag.getCompoundOrEmpty(key);

        if (provider != null && stackTag.contains("id")) {
            try {
                ItemStack serializedStack = ValueIoCompat.loadItemStack(stackTag, provider);
                LegacyDataMigrator.migrateStack(serializedStack);
                if (hasVisualStack(serializedStack)) {
                    return copyVisualStack(serializedStack);
                }
            } catch (RuntimeException exception) {
                McaEvCompat.LOGGER.warn("Could not read full visual villager stack {}", key, exception);
            }
        }

        CompoundTag villagerData = stackTag.getCompoundOrEmpty("villager");
        CompoundTag compatData = stackTag.getCompoundOrEmpty(CompatNbtKeys.COMPAT_TAG);
        return CompatLogic.createMcaVillagerStack(villagerData, compatData);
    }

    /**
     * Stores a copy so later edits to the target tag do not reach the source.
     */
    private static void copyTag(CompoundTag source, CompoundTag target, String key) {
        if (!source.contains(key)) {
            return;
        }

        Tag value = source.get(key);
        if (value != null) {
            target.put(key, value.copy());
        }
    }

    /**
     * Returns null to accept or a reason string to reject. An empty candidate is always accepted,
     * and so is any candidate when the current snapshot is incomplete; a complete current snapshot
     * needs a complete candidate with the same protected payload, e.g. a candidate missing
     * villager data gets "complete snapshot would become incomplete (missing canonical villager
     * data)".
     */
    private static String protectedSnapshotRejection(
            ItemStack current, ItemStack candidate, boolean allowAdultClothes) {
        if (candidate.isEmpty()) {
            return null;
        }
        McaSnapshotValidator.Validation currentValidation = validateStructuralSnapshot(current);
        McaSnapshotValidator.Validation candidateValidation = validateStructuralSnapshot(candidate);
        if (!currentValidation.complete()) {
            return null;
        }
        if (!candidateValidation.complete()) {
            return "complete snapshot would become incomplete ("
                    + candidateValidation.reason() + ")";
        }
        if (!sameProtectedProcessPayload(current, candidate, allowAdultClothes)) {
            return "protected identity or MCA payload changed";
        }
        return null;
    }

    /**
     * A null stack is treated as EMPTY, and the snapshot is read from a copy; an unreadable
     * snapshot counts as incomplete with a fixed reason.
     */
    private static McaSnapshotValidator.Validation validateStructuralSnapshot(ItemStack stack) {
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(
                stack == null ? ItemStack.EMPTY : stack.copy(), false);
        if (snapshot == null) {
            return new McaSnapshotValidator.Validation(false, "missing canonical villager data");
        }
        return McaSnapshotValidator.validateStoredData(
                snapshot.villagerDataCopy(), snapshot.entityType(), true);
    }

    /**
     * Matching needs equal entity type and metadata, equal villager data once age keys (and
     * Clothes when allowed) are removed, and equal custom data once the incubator remaining-ticks
     * value is removed.
     */
    private static boolean sameProtectedProcessPayload(
            ItemStack current, ItemStack candidate, boolean allowAdultClothes) {
        StoredMcaSnapshot currentSnapshot = StoredMcaSnapshot.read(current.copy(), false);
        StoredMcaSnapshot candidateSnapshot = StoredMcaSnapshot.read(candidate.copy(), false);
        if (currentSnapshot == null || candidateSnapshot == null
                || !Objects.equals(currentSnapshot.entityType(), candidateSnapshot.entityType())
                || !Objects.equals(currentSnapshot.metadata(), candidateSnapshot.metadata())) {
            return false;
        }

        CompoundTag currentData = currentSnapshot.villagerDataCopy();
        CompoundTag candidateData = candidateSnapshot.villagerDataCopy();
        // Removing the same keys from both copies lets age differ while every other field must
        // still match.
        removeAllowedIncubatorAgeChanges(currentData);
        removeAllowedIncubatorAgeChanges(candidateData);
        if (allowAdultClothes) {
            removeAllowedAdultClothesChange(currentData);
            removeAllowedAdultClothesChange(candidateData);
        }
        if (!currentData.equals(candidateData)) {
            return false;
        }

        CompoundTag currentCustom = currentSnapshot.customDataCopy();
        CompoundTag candidateCustom = candidateSnapshot.customDataCopy();
        removeAllowedIncubatorProgressChange(currentCustom);
        removeAllowedIncubatorProgressChange(candidateCustom);
        return currentCustom.equals(candidateCustom);
    }

    /**
     * Age is stripped both at the top level and inside MCAData.
     */
    private static void removeAllowedIncubatorAgeChanges(CompoundTag data) {
        data.remove(CompatNbtKeys.AGE_KEY);
        data.remove(CompatNbtKeys.MCA_AGE_STATE_KEY);
        if (NbtCompat.contains(data, CompatNbtKeys.MCA_DATA_KEY, Tag.TAG_COMPOUND)) {
            // The compound-type check ensures the nested tag exists, so getCompoundOrEmpty yields
            // the stored instance and the removals edit data itself.
            CompoundTag nested = data.getCompoundOrEmpty(CompatNbtKeys.MCA_DATA_KEY);
            nested.remove(CompatNbtKeys.AGE_KEY);
            nested.remove(CompatNbtKeys.MCA_AGE_STATE_KEY);
        }
    }

    /**
     * Clothes are removed at the top level and inside MCAData, only on the adult-transition path.
     */
    private static void removeAllowedAdultClothesChange(CompoundTag data) {
        data.remove("Clothes");
        if (NbtCompat.contains(data, CompatNbtKeys.MCA_DATA_KEY, Tag.TAG_COMPOUND)) {
            data.getCompoundOrEmpty(CompatNbtKeys.MCA_DATA_KEY)
                    .remove("Clothes");
        }
    }

    private static void removeAllowedIncubatorProgressChange(CompoundTag customData) {
        if (!NbtCompat.contains(customData, CompatNbtKeys.COMPAT_TAG, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag compat = customData.getCompoundOrEmpty(CompatNbtKeys.COMPAT_TAG);
        compat.remove(CompatNbtKeys.MCA_EV_INCUBATOR_REMAINING_TICKS);
        // Removing an emptied compat tag lets a stack whose compat tag held only the remaining
        // ticks match one with no compat tag at all.
        if (compat.isEmpty()) {
            customData.remove(CompatNbtKeys.COMPAT_TAG);
        }
    }

    private static void copyVanillaMutableState(CompoundTag source, CompoundTag target) {
        for (String key : VANILLA_MUTABLE_STATE) {
            copyTag(source, target, key);
        }
    }

    /**
     * The target is padded to 27 slots, and only the first 8 source slots overwrite it, leaving
     * slots 8-26 of the target intact. For example, a 3-entry source over an absent target gives
     * 27 entries, with slots 0-2 taken from the source and the rest empty.
     */
    static void mergeVanillaInventorySlots(CompoundTag source, CompoundTag target) {
        if (!NbtCompat.contains(source, "Inventory", Tag.TAG_LIST)) {
            return;
        }
        ListTag updated = source.getListOrEmpty("Inventory");
        ListTag preserved = NbtCompat.contains(target, "Inventory", Tag.TAG_LIST)
                ? target.getListOrEmpty("Inventory").copy()
                : new ListTag();
        while (preserved.size() < 27) {
            preserved.add(new CompoundTag());
        }
        int vanillaSlots = Math.min(8, updated.size());
        for (int slot = 0; slot < vanillaSlots; slot++) {
            // Entries are copied so the target list shares no tags with the source.
            preserved.set(slot, updated.get(slot).copy());
        }
        target.put("Inventory", preserved);
    }

    /**
     * Produces one saved entry per stack in iteration order.
     */
    private static ListTag saveItemStackList(
            Iterable<ItemStack> stacks, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) {
            list.add(ValueIoCompat.saveItemStack(stack, provider));
        }
        return list;
    }
}
