// Stand-in for Easy Villagers's EasyVillagerEntity: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

/** Easy Villagers' villager, kept in items and blocks instead of the world. */
public class EasyVillagerEntity extends Villager {
    public static final EntityType<EasyVillagerEntity> TYPE = new EntityType<>(EasyVillagerEntity::new);

    public EasyVillagerEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
