/*
 * Keeps MCA villager item stacks available for display through a weak, synchronized map from
 * entity to stack, helpers that write and read such stacks under a key of a block's tag, and a
 * merge that moves trade fields from one villager stack into another. Stacks are checked with
 * CompatLogic.shouldHandleStack before they are stored, written or returned.
 */
package com.valdalix.easymcacompat;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class BlockVisualVillagers {
    public static final String SINGLE_VISUAL_KEY = "EasyMcaCompatVisualVillager";
    public static final String BREEDER_VISUAL_1_KEY = "EasyMcaCompatVisualVillager1";
    public static final String BREEDER_VISUAL_2_KEY = "EasyMcaCompatVisualVillager2";

    /**
     * Weak keys let an entity's entry drop once nothing else holds the entity strongly; the
     * synchronized wrapper serializes single calls such as put, get and remove.
     */
    private static final Map<Entity, ItemStack> VISUAL_STACKS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private BlockVisualVillagers() {
    }

    public static ItemStack copyVisualStack(ItemStack stack) {
        return CompatLogic.shouldHandleStack(stack) ? stack.m_41777_() : ItemStack.f_41583_;
    }

    public static boolean hasVisualStack(ItemStack stack) {
        return !stack.m_41619_() && CompatLogic.shouldHandleStack(stack);
    }

    /**
     * Returns target unchanged when target has no MCA data, source.m_41619_() is true, or source
     * has no 'villager' tag. Otherwise it builds a new stack from target and sets the five keys
     * below from source, each only when source has it, then runs stabilizeStoredProfession.
     */
    public static ItemStack mergeEasyVillagerState(ItemStack target, ItemStack source) {
        if (!hasVisualStack(target) || source.m_41619_()) {
            return target;
        }

        CompoundTag sourceData = source.m_41737_("villager");
        if (sourceData == null) {
            return target;
        }

        // Keep the MCA visual data of the target, but take trade state from the source
        ItemStack mergedStack = target.m_41777_();
        CompoundTag targetData = mergedStack.m_41698_("villager");

        copyTag(sourceData, targetData, "VillagerData");
        copyTag(sourceData, targetData, "Xp");
        copyTag(sourceData, targetData, "Offers");
        copyTag(sourceData, targetData, "LastRestock");
        copyTag(sourceData, targetData, "RestocksToday");
        CompatLogic.stabilizeStoredProfession(targetData);
        return mergedStack;
    }

    /**
     * A null entity is ignored, and a stack without MCA data removes the entity's entry, so this
     * also clears a mapping.
     */
    public static void register(Entity villager, ItemStack stack) {
        if (villager == null) {
            return;
        }
        if (hasVisualStack(stack)) {
            VISUAL_STACKS.put(villager, stack.m_41777_());
        } else {
            VISUAL_STACKS.remove(villager);
        }
    }

    public static ItemStack getVisualStack(Entity entity) {
        if (entity == null) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = VISUAL_STACKS.get(entity);
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    public static void writeVisualStack(CompoundTag blockTag, String key, ItemStack stack) {
        if (!hasVisualStack(stack)) {
            return;
        }
        CompoundTag stackTag = new CompoundTag();
        stack.m_41739_(stackTag);
        blockTag.m_128365_(key, stackTag);
    }

    /**
     * A missing key gives ItemStack.f_41583_. A present key is parsed and then passed through
     * copyVisualStack, so a stored stack without MCA data also comes back as f_41583_.
     */
    public static ItemStack readVisualStack(CompoundTag blockTag, String key) {
        if (!blockTag.m_128441_(key)) {
            return ItemStack.f_41583_;
        }
        return copyVisualStack(ItemStack.m_41712_(blockTag.m_128469_(key)));
    }

    /**
     * A key that source lacks leaves any existing value in target as it is.
     */
    private static void copyTag(CompoundTag source, CompoundTag target, String key) {
        if (!source.m_128441_(key)) {
            return;
        }
        Tag value = source.m_128423_(key);
        if (value != null) {
            target.m_128365_(key, value.m_6426_());
        }
    }
}
