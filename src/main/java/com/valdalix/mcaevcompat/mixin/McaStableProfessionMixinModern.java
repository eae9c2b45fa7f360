/*
 * Runs at the end of each MCA villager tick and pins the villager to a profession and level stored
 * in a string marker: the prefix, a profession id, a colon, then the level. The villager data is
 * rewritten whenever it drifts from the marker. A marker is removed instead of applied when it is
 * malformed, names an unknown profession, holds a level below 1, or when m_7809_ is positive. A
 * bad marker is therefore dropped once rather than retried every tick. require = 0 lets the mixin
 * load even if tick cannot be matched.
 */
package com.valdalix.mcaevcompat.mixin;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "forge.net.conczin.mca.entity.VillagerEntityMCA", remap = false)
public abstract class McaStableProfessionMixinModern {
    @Unique
    private static final String MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX = "mca_ev_compat:stable_profession:";

    @Inject(method = "tick", remap = true, at = @At("TAIL"), require = 0)
    private void mcaEvCompat$keepStoredProfession(CallbackInfo ci) {
        mcaEvCompat$enforceStableProfession((Villager)(Object)this);
    }

    @Unique
    private static void mcaEvCompat$enforceStableProfession(Villager villager) {
        if (villager.m_9236_().f_46443_) {
            return;
        }

        // Only the first marker found is used.
        String encoded = villager.m_19880_().stream()
                .filter(tag -> tag.startsWith(MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX))
                .findFirst()
                .orElse(null);
        if (encoded == null) {
            return;
        }

        if (villager.m_7809_() > 0) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }

        // Example: for the prefix followed by minecraft:farmer:3, the last colon splits off 3 as
        // the level and minecraft:farmer as the id, so the id may itself contain a colon.
        int separator = encoded.lastIndexOf(':');
        // A separator at or before the prefix end means the id part is empty.
        if (separator <= MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX.length()) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }

        int level;
        VillagerProfession profession;
        try {
            level = Integer.parseInt(encoded.substring(separator + 1));
            var professionId = new ResourceLocation(encoded.substring(MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX.length(), separator));
            profession = ForgeRegistries.VILLAGER_PROFESSIONS.getValue(professionId);
        } catch (RuntimeException ignored) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }
        if (profession == null || level < 1) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }

        VillagerData data = villager.m_7141_();
        // Writes only on a mismatch, so a settled villager gets no data update each tick.
        if (!data.m_35571_().equals(profession) || data.m_35576_() != level) {
            villager.m_34375_(data.m_35565_(profession).m_35561_(level));
        }
    }

    @Unique
    private static void mcaEvCompat$removeStableProfessionMarkers(Villager villager) {
        // Iterates a copy so removing tags does not change the collection being traversed.
        for (String tag : new ArrayList<>(villager.m_19880_())) {
            if (tag.startsWith(MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX)) {
                villager.m_20137_(tag);
            }
        }
    }

}
