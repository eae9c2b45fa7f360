/*
 * Upgrades Easy Villagers villager items that hold MCA data in older layouts. It reads the custom
 * data root, the VillagerData component and the compat metadata component, and `isCurrentPayload`
 * decides whether any work is needed. Otherwise the villager tag is taken from the component, or
 * from the legacy `villager` custom data entry. Gender keys and colours are then normalised, the
 * MCA entity type is resolved and any converter discount is carried over. Finally the component,
 * the metadata and the `mca_easy_villagers_compat` tag are written back together.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.mixin.VillagerDataAccessor;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;
import de.maxhenkel.easyvillagers.items.VillagerItem;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Converts MCA payloads written by older releases into the current capture layout.
 *
 * <p>Legacy items may carry the raw villager payload at {@code minecraft:custom_data.villager}
 * instead of Easy Villagers' {@code VillagerData} component, or lack up-to-date compat metadata.
 * This class repairs that stored data so legacy items follow the current snapshot path.</p>
 */
public final class LegacyDataMigrator {
    /**
     * Checked in this order after `Gender` and `gender`; the first key that yields a positive
     * gender wins, and the remaining keys are ignored.
     */
    private static final String[] LEGACY_GENDER_KEYS = {"Gender", "McaGender", "mcaGender", "MCA_Gender"};

    /**
     * Static helpers only; never instantiated.
     */
    private LegacyDataMigrator() {
    }

    /**
     * Upgrades a single villager item containing a legacy payload to the current component/data layout.
     *
     * <p>The migration is safe to call repeatedly: it first detects a current payload and returns
     * {@code false} without rewriting it. When legacy data must be translated, the method writes the
     * normalized MCA snapshot into Easy Villagers' {@code VillagerData}, writes explicit compat
     * metadata including any legacy converter discount, and removes the raw {@code villager} custom
     * data when it was only a legacy carrier.</p>
     */
    public static boolean migrateStack(ItemStack stack) {
        // Stacks that are not villager items are left untouched and reported as unchanged.
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof VillagerItem)) {
            return false;
        }

        // Works on a copy of the custom data, so nothing on the stack changes until the
        // `stack.set` calls near the end.
        CompoundTag customRoot = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        VillagerData current = stack.get(ModItems.VILLAGER_DATA_COMPONENT);
        CompoundTag currentVillager = current == null ? null : ((VillagerDataAccessor) current).mcaEvCompat$getNbt();
        VillagerMetadata metadata = stack.get(CompatRegistries.VILLAGER_METADATA);
        // A payload already in the current layout is returned as unchanged without any write.
        if (isCurrentPayload(currentVillager, customRoot, metadata)) return false;

        // The component's tag is copied because the normalisation steps below edit `villager` in
        // place.
        CompoundTag villager = currentVillager == null ? null : currentVillager.copy();
        boolean copiedLegacyVillager = false;

        // The legacy `villager` entry is only a fallback: when the component already holds a
        // non-empty tag, that tag wins and the raw entry is kept.
        if ((villager == null || villager.isEmpty()) && NbtCompat.contains(customRoot, "villager", Tag.TAG_COMPOUND)) {
            villager = customRoot.getCompoundOrEmpty("villager").copy();
            copiedLegacyVillager = !villager.isEmpty();
        }

        // There is no payload in either location, so the stack stays as it is.
        if (villager == null || villager.isEmpty()) return false;

        // Gender and colours may sit on the top level or in a nested `MCAData` tag, so both levels
        // are normalised and their results are OR-ed into `changed`.
        boolean changed = normalizeLegacyGender(villager);
        changed |= CompatLogic.normalizeOpaqueMcaColors(villager);
        if (NbtCompat.contains(villager, "MCAData", Tag.TAG_COMPOUND)) {
            CompoundTag nestedMcaData = villager.getCompoundOrEmpty("MCAData");
            changed |= normalizeLegacyGender(nestedMcaData);
            changed |= CompatLogic.normalizeOpaqueMcaColors(nestedMcaData);
        }
        // Works on a copy so the comparison with the original compat tag further down still sees
        // the old value.
        CompoundTag compat = NbtCompat.contains(customRoot, "mca_easy_villagers_compat", Tag.TAG_COMPOUND)
            ? customRoot.getCompoundOrEmpty("mca_easy_villagers_compat").copy()
            : new CompoundTag();
        String entityType = resolveEntityType(villager, compat);
        // No MCA entity type could be resolved, so nothing is written and the stack stays as it
        // is.
        if (!McaVillagerCompat.isMcaVillagerType(entityType)) return false;

        changed |= CompatLogic.addMissingMca21Aliases(villager, entityType);

        // Example: the compat tag has CureCount 0, DiscountLevel 0 and Cured true, which gives 1,
        // and the villager's stored marker is 2; the result is max(1, 2) = 2, so both the villager
        // marker and the compat fields are written with 2.
        int discount = readLegacyConverterDiscount(villager, compat);
        if (discount > 0) {
            CompatLogic.writeConverterDiscountMarker(villager, discount);
            ConverterDiscounts.writeFields(compat, discount, null);
            changed = true;
        }

        // Both fields are stamped on every migration that reaches this point, so
        // `isCurrentPayload` accepts the stack on the next call.
        compat.putInt("Version", VillagerMetadata.CURRENT_SCHEMA);
        compat.putString("EntityType", entityType);
        // Also counts as a change when the stored metadata component or the original compat tag
        // differs from what is about to be written.
        changed |= !VillagerMetadata.current(entityType).equals(metadata)
            || !compat.equals(customRoot.get("mca_easy_villagers_compat"));

        stack.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(villager));
        stack.set(CompatRegistries.VILLAGER_METADATA, VillagerMetadata.current(entityType));
        customRoot.put("mca_easy_villagers_compat", compat);

        // The raw entry is removed only when it was the source of the payload and the component
        // now holds the data.
        if (copiedLegacyVillager && stack.has(ModItems.VILLAGER_DATA_COMPONENT)) {
            customRoot.remove("villager");
        }
        // An empty root removes the custom data component rather than storing an empty one.
        if (customRoot.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customRoot));
        }
        // Also reports true when the component was newly created or the metadata or compat data
        // were rewritten, even if no field needed normalising.
        return changed || copiedLegacyVillager || current == null;
    }

    /**
     * Every condition must hold: a non-empty tag, metadata at or above the current schema with an
     * MCA type, no legacy `villager` entry, and a compat tag that agrees. Example: if the villager
     * `id` is `mca:male_villager` but the metadata says female, the last check fails and the stack
     * is migrated again.
     */
    static boolean isCurrentPayload(
        CompoundTag villager,
        CompoundTag customRoot,
        VillagerMetadata metadata
    ) {
        if (villager == null || villager.isEmpty() || metadata == null
            || metadata.schemaVersion() < VillagerMetadata.CURRENT_SCHEMA
            || !McaVillagerCompat.isMcaVillagerType(metadata.entityType())
            || NbtCompat.contains(customRoot, "villager", Tag.TAG_COMPOUND)
            || !NbtCompat.contains(customRoot, "mca_easy_villagers_compat", Tag.TAG_COMPOUND)) {
            return false;
        }

        CompoundTag compat = customRoot.getCompoundOrEmpty("mca_easy_villagers_compat");
        return compat.getIntOr("Version", 0) >= VillagerMetadata.CURRENT_SCHEMA
            && metadata.entityType().equals(compat.getStringOr("EntityType", ""))
            && metadata.entityType().equals(resolveEntityType(villager, compat));
    }

    /**
     * Returns true only when it wrote a gender. An existing positive numeric `Gender` is left as
     * it is.
     */
    static boolean normalizeLegacyGender(CompoundTag villager) {
        if (NbtCompat.contains(villager, "Gender", Tag.TAG_ANY_NUMERIC)
            && villager.getIntOr("Gender", 0) > 0) {
            return false;
        }

        // A positive lower-case `gender` is copied into `Gender`; only `Gender` is written on this
        // path.
        if (NbtCompat.contains(villager, "gender", Tag.TAG_ANY_NUMERIC)) {
            int gender = villager.getIntOr("gender", 0);
            if (gender > 0) {
                villager.putInt("Gender", gender);
                return true;
            }
        }

        // Numeric values are used directly. Text values are matched case-insensitively, and text
        // that matches nothing gives 0, so the loop moves on to the next key.
        for (String key : LEGACY_GENDER_KEYS) {
            if (!villager.contains(key)) continue;
            Tag value = villager.get(key);
            int gender = 0;
            if (value instanceof NumericTag numeric) {
                gender = numeric.intValue();
            } else {
                String text = villager.getStringOr(key, "").toLowerCase(Locale.ROOT);
                // "female" is tested first because it contains "male". Example: "Female" becomes
                // 2, and "M" becomes 1.
                if (text.contains("female") || text.equals("f")) gender = 2;
                else if (text.contains("male") || text.equals("m")) gender = 1;
            }
            if (gender > 0) {
                villager.putInt("Gender", gender);
                // Both spellings are written on this path, so later readers of either key agree.
                villager.putInt("gender", gender);
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the villager `id` first, then the compat `EntityType`, then infers the type from
     * gender at the top level or in `MCAData`.
     */
    static String resolveEntityType(CompoundTag villager, CompoundTag compat) {
        String id = villager.getStringOr("id", "");
        if (McaVillagerCompat.isMcaVillagerType(id)) return id;
        String compatType = compat.getStringOr("EntityType", "");
        if (McaVillagerCompat.isMcaVillagerType(compatType)) return compatType;
        int gender = readGender(villager);
        if (gender == 0 && NbtCompat.contains(villager, "MCAData", Tag.TAG_COMPOUND)) {
            gender = readGender(villager.getCompoundOrEmpty("MCAData"));
        }
        // Gender 2 maps to female and 1 to male. Any other value gives an empty string.
        return gender == 2
            ? "mca:female_villager"
            : gender == 1 ? "mca:male_villager" : "";
    }

    /**
     * A numeric `Gender` takes precedence over lower-case `gender`; 0 means no gender was found.
     */
    private static int readGender(CompoundTag data) {
        if (NbtCompat.contains(data, "Gender", Tag.TAG_ANY_NUMERIC)) {
            return data.getIntOr("Gender", 0);
        }
        return data.getIntOr("gender", 0);
    }

    /**
     * Takes the highest level found across the compat cure count, the compat discount level, a
     * legacy boolean cured flag (counted as 1) and the marker already stored on the villager.
     */
    private static int readLegacyConverterDiscount(CompoundTag villager, CompoundTag compat) {
        int direct = Math.max(
            compat.getIntOr("McaEvConverterCureCount", 0),
            compat.getIntOr("McaEvConverterDiscountLevel", 0)
        );
        if (direct == 0 && compat.getBooleanOr("McaEvConverterCured", false)) {
            direct = 1;
        }
        return Math.max(direct, CompatLogic.getStoredConverterDiscountLevel(villager));
    }
}
