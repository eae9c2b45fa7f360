// Stand-in for MCA's VillagerAppearance: only what mca_ev_compat calls.
package net.conczin.mca.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.conczin.mca.entity.ai.Genetics;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.resources.data.skin.LayeredHair;
import net.minecraft.nbt.CompoundTag;

/** The MCA state of one villager, saved at the top level of the entity's tag. */
public final class VillagerAppearance {
    final Random random;
    final Gender defaultGender;
    final Genetics genetics;
    AgeState ageState = AgeState.UNASSIGNED;
    String skin;
    String clothes;
    String hairStyle;
    String villagerName;
    final Map<LayeredHair.Category, String> hairLayers = new EnumMap<>(LayeredHair.Category.class);
    CompoundTag traits = new CompoundTag();

    /** Reads and writes these fields among the entity's other top-level fields. */
    public static final com.mojang.serialization.MapCodec<CompoundTag> FIELDS = new com.mojang.serialization.MapCodec<>() {
        @Override
        public void writeInto(CompoundTag tag, CompoundTag fields) {
            tag.merge(fields);
        }

        @Override
        public CompoundTag readFrom(CompoundTag tag) {
            return tag.copy();
        }
    };

    public VillagerAppearance(Random random, Gender defaultGender) {
        this.random = random;
        this.defaultGender = defaultGender;
        this.genetics = new Genetics(random);
    }

    String pick(List<String> options) {
        return options.get(random.nextInt(options.size()));
    }

    public void copyFrom(VillagerAppearance other) {
        CompoundTag tag = new CompoundTag();
        other.save(tag);
        load(tag);
    }

    public void save(CompoundTag tag) {
        genetics.save(tag);
        tag.putInt("AgeState", ageState.ordinal());
        putIfSet(tag, "Skin", skin);
        putIfSet(tag, "Clothes", clothes);
        putIfSet(tag, "HairStyle", hairStyle);
        putIfSet(tag, "villagerName", villagerName);
        hairLayers.forEach((category, id) -> tag.putString(category.key(), id));
        tag.put("Traits", traits.copy());
    }

    public void load(CompoundTag tag) {
        genetics.load(tag);
        ageState = AgeState.byId(tag.getIntOr("AgeState", 0));
        skin = tag.getString("Skin").orElse(null);
        clothes = tag.getString("Clothes").orElse(null);
        hairStyle = tag.getString("HairStyle").orElse(null);
        villagerName = tag.getString("villagerName").orElse(null);
        hairLayers.clear();
        for (LayeredHair.Category category : LayeredHair.Category.values()) {
            tag.getString(category.key()).ifPresent(id -> hairLayers.put(category, id));
        }
        traits = tag.getCompoundOrEmpty("Traits").copy();
    }

    private static void putIfSet(CompoundTag tag, String key, String value) {
        if (value != null) {
            tag.putString(key, value);
        }
    }
}
