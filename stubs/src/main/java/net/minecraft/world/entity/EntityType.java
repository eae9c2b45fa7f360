// Stand-in for Minecraft's EntityType: only what mca_ev_compat calls.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/** A kind of entity and the factory that creates it. */
public final class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.npc.villager.Villager> VILLAGER = BuiltInRegistries.ENTITY_TYPE.register(
            Identifier.withDefaultNamespace("villager"), new EntityType<>(net.minecraft.world.entity.npc.villager.Villager::new));

    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /**
     * The spawn reason is ignored and the factory always runs, whereas Minecraft returns null when
     * the type's feature flags are disabled in that level.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.apply(this, level);
    }

    public net.minecraft.network.chat.Component getDescription() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    public String getDescriptionId() {
        Identifier id = getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }
}
