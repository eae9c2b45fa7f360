/*
 * Holds the schema version and entity type stored as an item data component, with a codec for
 * saving and a stream codec for network sync. The compact constructor normalises every instance,
 * including decoded ones: versions below 1 become 1 and a null type becomes an empty string.
 */
package com.valdalix.mcaevcompat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record VillagerMetadata(int schemaVersion, String entityType) {
    /**
     * Version stamped by current(), and so by every metadata write in StackDataCompat.
     */
    public static final int CURRENT_SCHEMA = 2;

    public static final Codec<VillagerMetadata> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("schemaVersion").forGetter(VillagerMetadata::schemaVersion),
            Codec.STRING.fieldOf("entityType").forGetter(VillagerMetadata::entityType)
    ).apply(instance, VillagerMetadata::new));

    /**
     * Writes a varint version then a UTF string, and decode reads them in the same order; changing
     * one side alone breaks sync.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerMetadata> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public VillagerMetadata decode(RegistryFriendlyByteBuf buf) {
            return new VillagerMetadata(buf.readVarInt(), buf.readUtf());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, VillagerMetadata value) {
            buf.writeVarInt(value.schemaVersion());
            buf.writeUtf(value.entityType());
        }
    };

    public VillagerMetadata {
        // E.g. 0 or -5 becomes 1, while 2 stays 2.
        schemaVersion = Math.max(1, schemaVersion);
        // Keeps entityType() non-null for callers such as the MCA type checks.
        entityType = entityType == null ? "" : entityType;
    }

    public static VillagerMetadata current(String entityType) {
        return new VillagerMetadata(CURRENT_SCHEMA, entityType);
    }
}
