// Stand-in for MCA's Genetics: only what mca_ev_compat calls.
package net.conczin.mca.entity.ai;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.nbt.CompoundTag;

/** A villager's genes (0 to 1 each) and gender, saved as Gene* keys and Gender. */
public final class Genetics {
    public static final String[] GENES = {
        "GeneSize", "GeneWidth", "GeneBreast", "GeneMelanin", "GeneHemoglobin",
        "GeneEumelanin", "GenePheomelanin", "GeneSkin", "GeneFace",
        "GeneEyeBrightness", "GeneVoice", "GeneVoiceTone"
    };

    private final Random random;
    private final Map<String, Float> genes = new LinkedHashMap<>();
    private Gender gender = Gender.UNASSIGNED;

    public Genetics(Random random) {
        this.random = random;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public float getGene(String gene) {
        return genes.getOrDefault(gene, 0.5F);
    }

    public boolean isComplete() {
        return genes.size() == GENES.length;
    }

    public void randomize() {
        for (String gene : GENES) {
            genes.put(gene, random.nextFloat());
        }
    }

    /** Each gene somewhere between the two parents' values. */
    public void combine(Genetics first, Genetics second) {
        for (String gene : GENES) {
            float a = first.getGene(gene);
            float b = second.getGene(gene);
            genes.put(gene, a + (b - a) * random.nextFloat());
        }
    }

    public void save(CompoundTag tag) {
        genes.forEach(tag::putFloat);
        tag.putInt("Gender", gender.getId());
    }

    public void load(CompoundTag tag) {
        genes.clear();
        for (String gene : GENES) {
            if (tag.contains(gene)) {
                genes.put(gene, tag.getFloatOr(gene, 0.5F));
            }
        }
        gender = Gender.byId(tag.getIntOr("Gender", 0));
    }
}
