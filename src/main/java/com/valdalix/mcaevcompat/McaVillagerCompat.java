/*
 * Recognizes the MCA male and female villager entity types by their registry id string and maps
 * each to its zombie counterpart. It also reads stored MCA villager data from item stacks through
 * StoredMcaSnapshot. When a stack's snapshot has no usable villager type,
 * resolveStoredMcaEntityType falls back to the numeric gender in the villager data, read at top
 * level first and then inside an MCAData compound.
 */
package com.valdalix.mcaevcompat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

public final class McaVillagerCompat {
    public static final String MCA_MALE_VILLAGER_ID = "mca:male_villager";
    public static final String MCA_FEMALE_VILLAGER_ID = "mca:female_villager";
    public static final String MCA_MALE_ZOMBIE_VILLAGER_ID = "mca:male_zombie_villager";
    public static final String MCA_FEMALE_ZOMBIE_VILLAGER_ID = "mca:female_zombie_villager";

    private McaVillagerCompat() {
    }

    public static boolean isMcaVillager(Entity entity) {
        // The null check keeps getEntityTypeId, which dereferences the entity, from ever being
        // reached with null.
        return entity != null && isMcaVillagerType(getEntityTypeId(entity));
    }

    public static boolean isMcaVillagerType(String typeId) {
        return MCA_MALE_VILLAGER_ID.equals(typeId) || MCA_FEMALE_VILLAGER_ID.equals(typeId);
    }

    /**
     * Any id other than the two living villager ids maps to the empty string, including the zombie
     * ids themselves.
     */
    public static String toMcaZombieVillagerType(String villagerTypeId) {
        if (MCA_MALE_VILLAGER_ID.equals(villagerTypeId)) {
            return MCA_MALE_ZOMBIE_VILLAGER_ID;
        }
        if (MCA_FEMALE_VILLAGER_ID.equals(villagerTypeId)) {
            return MCA_FEMALE_ZOMBIE_VILLAGER_ID;
        }
        return "";
    }

    public static String getEntityTypeId(Entity entity) {
        Identifier key = EntityType.getKey(entity.getType());
        // A type with no registry key yields the empty string, which matches no MCA id.
        return key == null ? "" : key.toString();
    }

    public static boolean hasStoredMcaData(ItemStack stack) {
        return StoredMcaSnapshot.hasStoredMcaIdentity(stack);
    }

    public static CompoundTag getStoredMcaData(ItemStack stack) {
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack);
        // Returns null both when no snapshot exists and when the snapshot lacks an MCA identity;
        // otherwise it returns a copy of the snapshot's villager data.
        return snapshot != null && snapshot.hasMcaIdentity() ? snapshot.villagerDataCopy() : null;
    }

    public static String resolveStoredMcaEntityType(ItemStack stack, CompoundTag villagerData) {
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack);
        if (snapshot != null && isMcaVillagerType(snapshot.entityType())) {
            return snapshot.entityType();
        }

        // Gender 2 maps to the female id and 1 to the male id; any other positive value, such as
        // 3, yields the empty string, as do zero, negative values and null data.
        int gender = getStoredGender(villagerData);
        if (gender > 0) {
            return gender == 2 ? MCA_FEMALE_VILLAGER_ID : gender == 1 ? MCA_MALE_VILLAGER_ID : "";
        }

        return "";
    }

    private static int getStoredGender(CompoundTag villagerData) {
        int direct = readGender(villagerData);
        if (direct > 0) {
            return direct;
        }

        if (NbtCompat.contains(villagerData, "MCAData", Tag.TAG_COMPOUND)) {
            return readGender(villagerData.getCompoundOrEmpty("MCAData"));
        }

        return direct;
    }

    private static int readGender(CompoundTag data) {
        if (NbtCompat.contains(data, "Gender", NbtCompat.TAG_ANY_NUMERIC)) {
            return data.getIntOr("Gender", 0);
        }
        if (NbtCompat.contains(data, "gender", NbtCompat.TAG_ANY_NUMERIC)) {
            return data.getIntOr("gender", 0);
        }
        return 0;
    }
}
