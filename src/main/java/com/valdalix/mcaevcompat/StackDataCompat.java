/*
 * Reads and writes the villager data and the named compat tags kept on an item stack. Reads go
 * through StoredMcaSnapshot, which first runs the legacy migrator on the stack, and any
 * RuntimeException is turned into null. Writes replace the villager data component. When the
 * resolved entity type is an MCA villager type, they also stamp metadata at the current schema.
 * Custom tags live under keys in the stack's custom data component, and every read works on a copy
 * of that root, so edits only reach the stack through putCustomTag.
 */
package com.valdalix.mcaevcompat;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class StackDataCompat {

    private StackDataCompat() {
    }

    /**
     * Returns null for a null or empty stack, a missing villager component, data that can't be
     * encoded, or a RuntimeException while reading, and callers can't tell these cases apart;
     * otherwise the result is a detached copy.
     */
    public static CompoundTag getEasyVillagerData(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        try {
            StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack);
            return snapshot == null ? null : snapshot.villagerDataCopy();
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Never returns null; with no stored data it returns a new empty tag, which is not attached to
     * the stack until passed to setEasyVillagerData.
     */
    public static CompoundTag getOrCreateEasyVillagerData(ItemStack stack) {
        CompoundTag data = getEasyVillagerData(stack);
        return data == null ? new CompoundTag() : data;
    }

    public static void setEasyVillagerData(ItemStack stack, CompoundTag data) {
        if (stack == null || stack.isEmpty() || data == null) {
            return;
        }

        stack.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(data));
        // The compat tag is read, or created empty, only to resolve the entity type; it is not
        // written back here.
        CompoundTag compatData = getOrCreateCustomTag(stack, "mca_easy_villagers_compat");
        String entityType = LegacyDataMigrator.resolveEntityType(data, compatData);
        // Metadata is set only for MCA types; for other types any existing metadata component is
        // left unchanged.
        if (McaVillagerCompat.isMcaVillagerType(entityType)) {
            stack.set(CompatRegistries.VILLAGER_METADATA, VillagerMetadata.current(entityType));
        }
    }

    public static CompoundTag getCustomTag(ItemStack stack, String key) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        CompoundTag customData = getCustomDataRoot(stack);
        // A key holding a non-compound tag counts as absent, so the result is null.
        if (!NbtCompat.contains(customData, key, Tag.TAG_COMPOUND)) {
            return null;
        }

        // This tag belongs to a copied root, so changing it does not change the stack.
        return customData.getCompoundOrEmpty(key);
    }

    public static CompoundTag getOrCreateCustomTag(ItemStack stack, String key) {
        CompoundTag tag = getCustomTag(stack, key);
        return tag == null ? new CompoundTag() : tag;
    }

    public static void putCustomTag(ItemStack stack, String key, CompoundTag value) {
        if (stack == null || stack.isEmpty() || value == null) {
            return;
        }

        // The root is copied, the key is replaced, and the whole root is written back, because
        // edits to the copy alone would be lost.
        CompoundTag customData = getCustomDataRoot(stack);
        customData.put(key, value);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, customData);
    }

    /**
     * The updater edits a detached tag that is then stored, so it works even when the key was
     * absent; on a null or empty stack the updater still runs but nothing is stored.
     */
    public static void updateCustomTag(ItemStack stack, String key, Consumer<CompoundTag> updater) {
        CompoundTag tag = getOrCreateCustomTag(stack, key);
        updater.accept(tag);
        putCustomTag(stack, key, tag);
    }

    private static CompoundTag getCustomDataRoot(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag();
    }
}
