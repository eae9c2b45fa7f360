// Stand-in for MCA's Gender: only what mca_ev_compat calls.
package net.conczin.mca.entity.ai.relationship;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public enum Gender {
    UNASSIGNED, MALE, FEMALE;

    public int getId() {
        return ordinal();
    }

    public static Gender byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : UNASSIGNED;
    }

    public EntityType<?> getVillagerType() {
        return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("mca", this == FEMALE ? "female_villager" : "male_villager"));
    }

    public EntityType<?> getZombieType() {
        return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("mca", this == FEMALE ? "female_zombie_villager" : "male_zombie_villager"));
    }
}
