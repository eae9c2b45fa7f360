/*
 * Enforces a pinned profession and level on server-side MCA villagers at the end of each tick. The
 * pin is read from the first entity tag that carries the prefix. All prefixed tags are removed
 * once the villager has any experience, or when the value has no identifier, is not a number,
 * names an unknown profession or has a level below 1. Villager data is rewritten only when
 * profession or level differ from the pin.
 */
package com.valdalix.mcaevcompat.mixin;

import java.util.ArrayList;

import net.conczin.mca.entity.VillagerEntityMCA;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the profession and level recorded in a stable-profession entity tag on
 * server-side MCA villagers until they gain experience.
 * <p>
 * The tag has the form {@code <prefix><profession id>:<level>}; malformed or
 * unknown values remove the tag.
 */
@Mixin(value = VillagerEntityMCA.class, remap = false)
public abstract class McaStableProfessionMixin {
    /**
     * The prefix ends with a colon, so the profession identifier starts directly after it.
     */
    @Unique
    private static final String MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX =
            "mca_ev_compat:stable_profession:";

    /**
     * With require = 0, a missing tick target just disables enforcement instead of failing mixin
     * application. remap = true maps the vanilla tick name.
     */
    @Inject(
            method = "tick",
            remap = true,
            at = @At("TAIL"),
            require = 0
    )
    private void mcaEvCompat$keepStoredProfession(CallbackInfo ci) {
        mcaEvCompat$enforceStableProfession((Villager) (Object) this);
    }

    @Unique
    private static void mcaEvCompat$enforceStableProfession(Villager villager) {
        if (villager.level().isClientSide()) return;

        // Only the first matching tag is parsed, but removal clears every tag with the prefix.
        final String encoded = villager.entityTags().stream()
                .filter(tag -> tag.startsWith(MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX))
                .findFirst()
                .orElse(null);
        if (encoded == null) return;

        // Expire the guard as soon as the villager has real progression. A
        // later MCA profession selection must not be silently reverted.
        if (villager.getVillagerXp() > 0) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }

        // lastIndexOf lets identifiers contain colons. For example, prefix + "minecraft:farmer:2"
        // splits into "minecraft:farmer" and level 2. Both prefix + "5" and prefix + ":3" give a
        // separator at or before the prefix end, meaning an empty identifier, so the tag is
        // removed.
        final int separator = encoded.lastIndexOf(':');
        if (separator <= MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX.length()) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }
        final int level;
        final Holder<VillagerProfession> profession;
        try {
            // A non-numeric level or an unparsable identifier throws, and the catch below turns
            // that into tag removal.
            level = Integer.parseInt(encoded.substring(separator + 1));
            profession = BuiltInRegistries.VILLAGER_PROFESSION
                    .get(Identifier.parse(encoded.substring(
                            MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX.length(), separator)))
                    .orElse(null);
        } catch (RuntimeException ignored) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }
        if (profession == null || level < 1) {
            mcaEvCompat$removeStableProfessionMarkers(villager);
            return;
        }

        final VillagerData data = villager.getVillagerData();
        // setVillagerData is called only when profession or level actually differ, so a pinned
        // villager is not rewritten every tick.
        if (!data.profession().equals(profession) || data.level() != level) {
            villager.setVillagerData(data.withProfession(profession).withLevel(level));
        }
    }

    @Unique
    private static void mcaEvCompat$removeStableProfessionMarkers(Villager villager) {
        // The tags are copied first because removeTag changes the set being iterated.
        for (final String tag : new ArrayList<>(villager.entityTags())) {
            if (tag.startsWith(MCA_EV_COMPAT_STABLE_PROFESSION_PREFIX)) {
                villager.removeTag(tag);
            }
        }
    }
}
