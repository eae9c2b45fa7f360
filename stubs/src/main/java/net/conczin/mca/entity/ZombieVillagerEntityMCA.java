// Stand-in for MCA's ZombieVillagerEntityMCA: only what mca_ev_compat calls.
package net.conczin.mca.entity;

import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.level.Level;

/** MCA's zombie villager, looking like the villager it was. */
public class ZombieVillagerEntityMCA extends AgeableMob implements VillagerLike<ZombieVillagerEntityMCA> {
    public static final EntityType<ZombieVillagerEntityMCA> MALE = BuiltInRegistries.ENTITY_TYPE.register(
            Identifier.fromNamespaceAndPath("mca", "male_zombie_villager"), new EntityType<>((type, level) -> new ZombieVillagerEntityMCA(type, level, Gender.MALE)));
    public static final EntityType<ZombieVillagerEntityMCA> FEMALE = BuiltInRegistries.ENTITY_TYPE.register(
            Identifier.fromNamespaceAndPath("mca", "female_zombie_villager"), new EntityType<>((type, level) -> new ZombieVillagerEntityMCA(type, level, Gender.FEMALE)));

    private final VillagerAppearance appearance;
    private VillagerData villagerData;

    public ZombieVillagerEntityMCA(EntityType<ZombieVillagerEntityMCA> type, Level level, Gender gender) {
        super(type, level);
        this.appearance = new VillagerAppearance(getRandom(), gender);
    }

    @Override
    public VillagerAppearance getAppearance() {
        return appearance;
    }

    public void copyVillagerAttributesFrom(VillagerEntityMCA villager) {
        appearance.copyFrom(villager.getAppearance());
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData villagerData) {
        this.villagerData = villagerData;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }
}
