// Stand-in for Minecraft's VillagerProfession: only what mca_ev_compat calls.
package net.minecraft.world.entity.npc.villager;

public record VillagerProfession(String name) {
}
