/*
 * Captures an item stack's villager data, custom data, compat tag, metadata and resolved entity
 * type at one moment. Each tag is held as a copy, and the accessors hand out further copies, so
 * neither later stack edits nor callers can change a snapshot. read can first run the legacy
 * migrator, which may modify the stack itself. The entity type comes from metadata when that names
 * an MCA villager type, and otherwise from the migrator's resolution of the villager data and
 * compat tag. An MCA identity is recognised by that type or by known MCA field names, and
 * hasStoredMcaIdentity runs the same check without building a snapshot.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.mixin.VillagerDataAccessor;
import com.mojang.serialization.DataResult;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class StoredMcaSnapshot {
    private final CompoundTag villagerData;
    private final CompoundTag customData;
    private final CompoundTag compatData;
    private final VillagerMetadata metadata;
    private final String entityType;

    private StoredMcaSnapshot(CompoundTag villagerData, CompoundTag customData, CompoundTag compatData, VillagerMetadata metadata, String entityType) {
        this.villagerData = villagerData;
        this.customData = customData;
        this.compatData = compatData;
        this.metadata = metadata;
        this.entityType = entityType;
    }

    public static StoredMcaSnapshot read(ItemStack stack) {
        return read(stack, true);
    }

    /**
     * Always runs the migrator first; unlike read it never builds a snapshot, and metadata with an
     * MCA type answers true before the custom data is touched.
     */
    public static boolean hasStoredMcaIdentity(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        LegacyDataMigrator.migrateStack(stack);
        VillagerData component = stack.get(ModItems.VILLAGER_DATA_COMPONENT);
        if (component == null) {
            return false;
        }
        // The accessor path reads the component's own tag without copying, so this method must
        // only inspect it, never modify it.
        CompoundTag villagerData = component instanceof VillagerDataAccessor accessor
                ? accessor.mcaEvCompat$getNbt()
                : copyVillagerData(component);
        if (villagerData == null) {
            return false;
        }
        VillagerMetadata metadata = stack.get(CompatRegistries.VILLAGER_METADATA);
        if (metadata != null && McaVillagerCompat.isMcaVillagerType(metadata.entityType())) {
            return true;
        }

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // getCompoundOrEmpty yields an empty tag when the compat key is missing, so resolution
        // then relies on the villager data alone.
        CompoundTag compatData = customData.copyTag().getCompoundOrEmpty("mca_easy_villagers_compat");
        return hasMcaIdentity(villagerData, resolveEntityType(villagerData, compatData, metadata));
    }

    /**
     * Returns null for a null or empty stack, a missing villager component, or villager data that
     * can't be encoded to a compound.
     */
    public static StoredMcaSnapshot read(ItemStack stack, boolean migrateLegacyData) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        if (migrateLegacyData) {
            LegacyDataMigrator.migrateStack(stack);
        }

        VillagerData component = stack.get(ModItems.VILLAGER_DATA_COMPONENT);
        if (component == null) {
            return null;
        }

        CompoundTag villagerData = copyVillagerData(component);
        if (villagerData == null) {
            return null;
        }

        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Copied again so compatData does not share its tag with the nested entry inside
        // customData.
        CompoundTag compatData = NbtCompat.contains(customData, "mca_easy_villagers_compat", Tag.TAG_COMPOUND)
                ? customData.getCompoundOrEmpty("mca_easy_villagers_compat").copy()
                : new CompoundTag();
        VillagerMetadata metadata = stack.get(CompatRegistries.VILLAGER_METADATA);
        String entityType = resolveEntityType(villagerData, compatData, metadata);
        return new StoredMcaSnapshot(villagerData, customData, compatData, metadata, entityType);
    }

    /**
     * The mixin accessor exposes the raw tag, which is copied. Otherwise the codec encodes the
     * component, and a failed encoding or a non-compound result gives null.
     */
    private static CompoundTag copyVillagerData(VillagerData component) {
        if (component instanceof VillagerDataAccessor accessor) {
            return accessor.mcaEvCompat$getNbt().copy();
        }
        DataResult<Tag> encoded = VillagerData.CODEC.encodeStart(NbtOps.INSTANCE, component);
        Tag result = encoded.result().orElse(null);
        return result instanceof CompoundTag tag ? tag.copy() : null;
    }

    /**
     * Metadata wins only when its type is an MCA type; metadata with any other type is ignored in
     * favour of the legacy resolution.
     */
    private static String resolveEntityType(CompoundTag villagerData, CompoundTag compatData, VillagerMetadata metadata) {
        if (metadata != null && McaVillagerCompat.isMcaVillagerType(metadata.entityType())) {
            return metadata.entityType();
        }
        return LegacyDataMigrator.resolveEntityType(villagerData, compatData);
    }

    public CompoundTag villagerDataCopy() {
        return villagerData.copy();
    }

    public CompoundTag customDataCopy() {
        return customData.copy();
    }

    public CompoundTag compatDataCopy() {
        return compatData.copy();
    }

    public VillagerMetadata metadata() {
        return metadata;
    }

    public String entityType() {
        return entityType;
    }

    public boolean hasMcaIdentity() {
        return hasMcaIdentity(villagerData, entityType);
    }

    /**
     * Since && binds tighter than ||, MCAData counts only when it is a compound that itself has an
     * MCA field; e.g. a non-MCA type, no top-level fields and MCAData holding "gender" gives true.
     */
    private static boolean hasMcaIdentity(CompoundTag villagerData, String entityType) {
        return McaVillagerCompat.isMcaVillagerType(entityType)
                || hasMcaFields(villagerData)
                || NbtCompat.contains(villagerData, "MCAData", Tag.TAG_COMPOUND)
                && hasMcaFields(villagerData.getCompoundOrEmpty("MCAData"));
    }

    /**
     * One matching key is enough, both "Gender" and "gender" are accepted, and values and tag
     * types are not checked.
     */
    private static boolean hasMcaFields(CompoundTag tag) {
        return tag.contains("Gender")
                || tag.contains("gender")
                || tag.contains("villagerName")
                || tag.contains("gene_size")
                || tag.contains("personality")
                || tag.contains("traits");
    }
}
