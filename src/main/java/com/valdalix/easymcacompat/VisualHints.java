/*
 * Adds tooltip lines for Easy Villagers stacks that hold MCA data: a header, then name, gender and
 * profession read through CompatLogic, skipping name and profession when they are empty.
 */
package com.valdalix.easymcacompat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class VisualHints {
    private VisualHints() {
    }

    public static void appendTooltip(ItemStack stack, List<Component> tooltip) {
        if (!CompatLogic.shouldHandleStack(stack)) {
            return;
        }

        tooltip.add(Component.m_237113_("MCA Reborn: dados visuais salvos").m_130940_(ChatFormatting.AQUA));

        String name = CompatLogic.getStoredMcaName(stack);
        if (!name.isEmpty()) {
            tooltip.add(Component.m_237113_("Nome: " + name).m_130940_(ChatFormatting.GRAY));
        }

        // getStoredMcaGenderLabel never returns an empty string, so the gender line is always
        // added, showing 'Desconhecido' when no gender is known.
        String gender = CompatLogic.getStoredMcaGenderLabel(stack);
        if (!gender.isEmpty()) {
            tooltip.add(Component.m_237113_("Genero: " + gender).m_130940_(ChatFormatting.GRAY));
        }

        String profession = CompatLogic.getStoredMcaProfession(stack);
        if (!profession.isEmpty()) {
            tooltip.add(Component.m_237113_("Profissao: " + profession).m_130940_(ChatFormatting.GRAY));
        }
    }
}
