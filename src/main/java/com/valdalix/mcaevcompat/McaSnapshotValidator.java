/*
 * Holds the validation rules for MCA villagers. One path checks stored NBT snapshots key by key,
 * and the other checks live villager entities against MCA's visual-id rules for their gender. Both
 * return a `Validation` that carries the first failing reason, or an empty reason on success. A
 * few smaller helpers expose single checks, such as genes and structural visuals, for callers that
 * do not need a full verdict.
 */
package com.valdalix.mcaevcompat;

import java.util.Locale;

import net.conczin.mca.entity.VillagerLike;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.resources.SkinVisualIds;
import net.conczin.mca.resources.data.skin.LayeredHair;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Pure validation rules for the boundary between MCA live entities and Easy Villagers data.
 *
 * <p>This class does not emit Minecraft item components; it only answers whether a complete MCA
 * snapshot or renderable entity exists.</p>
 */
public final class McaSnapshotValidator {
    /**
     * Every gene must be present as a numeric tag. The value itself is not range-checked.
     */
    static final String[] REQUIRED_GENES = {
        "GeneSize", "GeneWidth", "GeneBreast", "GeneMelanin", "GeneHemoglobin",
        "GeneEumelanin", "GenePheomelanin", "GeneSkin", "GeneFace",
        "GeneEyeBrightness", "GeneVoice", "GeneVoiceTone"
    };

    private McaSnapshotValidator() {
    }

    /**
     * Validates a stored MCA villager data snapshot.
     *
     * @param requireIdentity whether a UUID and a villager name are also required
     */
    public static Validation validateStoredData(
        CompoundTag data,
        String entityType,
        boolean requireIdentity
    ) {
        if (data == null || data.isEmpty()) return Validation.invalid("missing villager data");
        if (!McaVillagerCompat.isMcaVillagerType(entityType)) {
            return Validation.invalid("invalid MCA entity type");
        }
        // Any accepted MCA type other than the female one expects gender 1.
        int expectedGender = "mca:female_villager".equals(entityType) ? 2 : 1;
        if (!NbtCompat.contains(data, "Gender", Tag.TAG_ANY_NUMERIC)
            || data.getIntOr("Gender", 0) != expectedGender) {
            return Validation.invalid("missing or mismatched Gender");
        }
        // The age state must be numeric and strictly above the ordinal of `AgeState.UNASSIGNED`.
        if (!NbtCompat.contains(data, "AgeState", Tag.TAG_ANY_NUMERIC)
            || data.getIntOr("AgeState", 0) <= AgeState.UNASSIGNED.ordinal()) {
            return Validation.invalid("missing AgeState");
        }
        // Checks run in a fixed order, and the first failure decides the returned reason.
        if (isBlank(data, "Skin")) return Validation.invalid("missing Skin");
        if (isBlank(data, "Clothes")) return Validation.invalid("missing Clothes");
        if (!hasHair(data)) return Validation.invalid("missing HairStyle and layered hair");
        for (String gene : REQUIRED_GENES) {
            if (!NbtCompat.contains(data, gene, Tag.TAG_ANY_NUMERIC)) {
                return Validation.invalid("missing " + gene);
            }
        }
        // The UUID and name checks apply only when identity is requested. For the name, either
        // `villagerName` or `CustomName` is enough.
        if (requireIdentity && !NbtCompat.hasUuid(data, "UUID")) {
            return Validation.invalid("missing UUID");
        }
        if (requireIdentity
            && isBlank(data, "villagerName")
            && isBlank(data, "CustomName")) {
            return Validation.invalid("missing villager name");
        }
        return Validation.valid();
    }

    /**
     * Validates that a live villager has the gender, age state and visual ids needed for rendering.
     */
    public static Validation validateRenderableEntity(VillagerLike<?> villager) {
        // A null villager or missing genetics fails before any other check.
        if (villager == null || villager.getGenetics() == null) {
            return Validation.invalid("missing genetics");
        }
        Gender gender = villager.getGenetics().getGender();
        if (gender == null || gender == Gender.UNASSIGNED) {
            return Validation.invalid("missing gender");
        }
        if (villager.getAgeState() == null || villager.getAgeState() == AgeState.UNASSIGNED) {
            return Validation.invalid("missing age state");
        }
        String skin = villager.getSkin();
        // Skin and clothes must be non-blank and valid visual ids for this villager's gender.
        if (isBlank(skin) || !SkinVisualIds.isBodySkin(skin, gender)) {
            return Validation.invalid("invalid Skin=" + printable(skin));
        }
        String clothes = villager.getClothes();
        if (isBlank(clothes) || !SkinVisualIds.isClothing(clothes, gender)) {
            return Validation.invalid("invalid Clothes=" + printable(clothes));
        }
        String hairStyle = villager.getHairStyleId();
        // A valid hair style succeeds at once. Otherwise a single valid layered-hair category is
        // enough.
        if (!isBlank(hairStyle) && SkinVisualIds.isHairStyle(hairStyle, gender)) {
            return Validation.valid();
        }
        for (LayeredHair.Category category : LayeredHair.Category.values()) {
            String layer = villager.getLayeredHair(category);
            if (!isBlank(layer) && SkinVisualIds.isHairLayer(layer, category, gender)) {
                return Validation.valid();
            }
        }
        // The reason names the hair style even when it was the layers that failed.
        return Validation.invalid("invalid HairStyle=" + printable(hairStyle));
    }

    /**
     * Uses the same gene rule as `validateStoredData`, without producing a reason.
     */
    static boolean hasAllGenes(CompoundTag data) {
        for (String gene : REQUIRED_GENES) {
            if (!NbtCompat.contains(data, gene, Tag.TAG_ANY_NUMERIC)) return false;
        }
        return true;
    }

    /**
     * A null tag gives false. Requires skin, clothes and some form of hair.
     */
    static boolean hasStructuralVisuals(CompoundTag data) {
        return data != null
            && !isBlank(data, "Skin")
            && !isBlank(data, "Clothes")
            && hasHair(data);
    }

    /**
     * Any one of `HairStyle`, `Hair` or the five layer keys is enough to count as hair.
     */
    private static boolean hasHair(CompoundTag data) {
        if (!isBlank(data, "HairStyle") || !isBlank(data, "Hair")) return true;
        return !isBlank(data, "HairBase")
            || !isBlank(data, "HairBangs")
            || !isBlank(data, "HairBack")
            || !isBlank(data, "HairFront")
            || !isBlank(data, "HairExtra");
    }

    /**
     * A missing key, a non-string tag, or a whitespace-only string all count as blank.
     */
    private static boolean isBlank(CompoundTag data, String key) {
        return data == null
            || !NbtCompat.contains(data, key, Tag.TAG_STRING)
            || isBlank(data.getStringOr(key, ""));
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * Lower-cases the value for log reasons and shows null as `<null>`.
     */
    private static String printable(String value) {
        return value == null ? "<null>" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * `complete` is the verdict. `reason` is empty when valid and names the first failed check
     * otherwise.
     */
    public record Validation(boolean complete, String reason) {
        static Validation valid() {
            return new Validation(true, "");
        }

        static Validation invalid(String reason) {
            return new Validation(false, reason);
        }
    }
}
