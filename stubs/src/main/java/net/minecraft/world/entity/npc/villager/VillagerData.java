// Stand-in for Minecraft's VillagerData: only what mca_ev_compat calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/**
 * The game's record also holds a villager type, ahead of profession.
 */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    public VillagerData withProfession(Holder<VillagerProfession> profession) {
        return new VillagerData(profession, level);
    }

    public VillagerData withLevel(int level) {
        return new VillagerData(profession, level);
    }
}
