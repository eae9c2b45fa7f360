// Stand-in for Minecraft's DataComponents: only what mca_ev_compat calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            DataComponentType.<CustomData>builder().persistent(CustomData.CODEC).build());
    /**
     * Saved as plain text here, losing styling; Minecraft saves the whole text component.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            DataComponentType.<Component>builder().persistent(Codec.STRING.xmap(Component::literal, Component::getString)).build());
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = register("potion_contents",
            DataComponentType.<net.minecraft.world.item.alchemy.PotionContents>builder().persistent(net.minecraft.world.item.alchemy.PotionContents.CODEC).build());

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace(name), type);
    }
}
