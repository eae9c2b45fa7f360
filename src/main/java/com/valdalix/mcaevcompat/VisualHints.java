/*
 * Adds tooltip lines for stacks in which the info API finds a stored villager. It shows the
 * profession and age stage, then either the infertility line plus the API's extra detail lines, or
 * a single hint line when details are hidden.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.api.StoredVillagerInfo;
import com.valdalix.mcaevcompat.api.StoredVillagerInfoApi;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class VisualHints {

    private VisualHints() {
    }

    /**
     * Defaults to the short form with the hint line.
     */
    public static void appendTooltip(ItemStack stack, List<Component> lines) {
        appendTooltip(stack, lines, false);
    }

    public static void appendTooltip(ItemStack stack, List<Component> lines, boolean showDetails) {
        // When inspect finds nothing, no lines are added at all.
        StoredVillagerInfoApi.inspect(stack).ifPresent(info -> {
            appendInfo(info, lines, showDetails);
            if (showDetails) {
                StoredVillagerInfoApi.appendDetails(stack, lines);
            }
        });
    }

    public static void appendInfo(StoredVillagerInfo info, List<Component> lines, boolean showDetails) {
        // tryParse gives null for an invalid id, which just skips the profession line.
        Identifier id = Identifier.tryParse(info.profession());
        if (id != null) {
            // Vanilla ids drop the namespace: "minecraft:farmer" gives
            // "entity.minecraft.villager.farmer", while "other:smith" gives
            // "entity.minecraft.villager.other.smith".
            String translationKey = "entity.minecraft.villager." + (id.getNamespace().equals("minecraft") ? "" : id.getNamespace() + ".") + id.getPath();
            lines.add(Component.translatable("mca_ev_compat.info.profession", Component.translatable(translationKey)));
        }
        lines.add(Component.translatable("mca_ev_compat.info.age", Component.translatable("mca_ev_compat.info.age." + info.ageStage())));
        // The infertile line appears only in detail mode; the short form adds the hint line
        // instead.
        if (showDetails) {
            if (info.infertile()) {
                lines.add(Component.translatable("mca_ev_compat.info.infertile"));
            }
        } else {
            lines.add(Component.translatable("mca_ev_compat.info.details"));
        }
    }
}
