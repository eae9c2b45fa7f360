// Stand-in for MCA's VillagerLike: only what mca_ev_compat calls.
package net.conczin.mca.entity;

import net.conczin.mca.entity.ai.Genetics;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.resources.SkinVisualIds;
import net.conczin.mca.resources.data.skin.LayeredHair;
import net.minecraft.world.entity.EntitySpawnReason;

/** What MCA's villagers and zombie villagers share: genes, age state, name and looks. */
public interface VillagerLike<E> {
    VillagerAppearance getAppearance();

    default Genetics getGenetics() {
        return getAppearance().genetics;
    }

    default AgeState getAgeState() {
        return getAppearance().ageState;
    }

    /** A new life stage redresses the villager when its clothes do not fit the stage. */
    default void setAgeState(AgeState ageState) {
        boolean changed = getAppearance().ageState != ageState;
        getAppearance().ageState = ageState;
        if (changed && getAppearance().clothes != null) {
            validateClothes();
        }
    }

    default String getSkin() {
        return getAppearance().skin;
    }

    default String getClothes() {
        return getAppearance().clothes;
    }

    default String getHairStyleId() {
        return getAppearance().hairStyle;
    }

    default String getLayeredHair(LayeredHair.Category category) {
        return getAppearance().hairLayers.get(category);
    }

    default String getVillagerName() {
        return getAppearance().villagerName;
    }

    /** Picks a body skin and hair from the catalogue for this villager's gender. */
    default void initializeSkin(boolean keepHair) {
        VillagerAppearance appearance = getAppearance();
        Gender gender = appearance.genetics.getGender();
        appearance.skin = appearance.pick(SkinVisualIds.bodySkins(gender));
        if (!keepHair || appearance.hairStyle == null) {
            appearance.hairStyle = appearance.pick(SkinVisualIds.hairStyles(gender));
        }
    }

    /** Dresses the villager from the catalogue when its clothes do not fit its gender and age. */
    default void validateClothes() {
        VillagerAppearance appearance = getAppearance();
        Gender gender = appearance.genetics.getGender();
        if (appearance.clothes == null || !SkinVisualIds.clothing(gender, appearance.ageState).contains(appearance.clothes)) {
            appearance.clothes = appearance.pick(SkinVisualIds.clothing(gender, appearance.ageState));
        }
    }

    /** A newly made villager: genes, gender, name and looks. */
    default void initialize(EntitySpawnReason reason) {
        VillagerAppearance appearance = getAppearance();
        if (!appearance.genetics.isComplete()) {
            appearance.genetics.randomize();
        }
        if (appearance.genetics.getGender() == Gender.UNASSIGNED) {
            appearance.genetics.setGender(appearance.defaultGender);
        }
        if (appearance.ageState == AgeState.UNASSIGNED) {
            appearance.ageState = AgeState.ADULT;
        }
        if (appearance.villagerName == null || appearance.villagerName.isBlank()) {
            // Names come from a fixed four-name list per gender in this stub, unlike MCA, which
            // draws them from its own name lists.
            appearance.villagerName = appearance.pick(appearance.genetics.getGender() == Gender.FEMALE
                    ? java.util.List.of("Alma", "Brina", "Cora", "Dalia") : java.util.List.of("Arno", "Bram", "Cael", "Doran"));
        }
        initializeSkin(false);
        validateClothes();
    }
}
