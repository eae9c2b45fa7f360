// Stand-in for MCA's SkinVisualIds: only what mca_ev_compat calls.
package net.conczin.mca.resources;

import java.util.List;

import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.conczin.mca.resources.data.skin.LayeredHair;

/** The small catalogue of skins, clothes and hair that villagers are dressed from. */
public final class SkinVisualIds {
    private SkinVisualIds() {
    }

    private static String folder(Gender gender) {
        return gender == Gender.FEMALE ? "female" : "male";
    }

    public static List<String> bodySkins(Gender gender) {
        return List.of("mca:skins/skin/" + folder(gender) + "/0", "mca:skins/skin/" + folder(gender) + "/1");
    }

    public static List<String> clothing(Gender gender, AgeState ageState) {
        String age = ageState == AgeState.ADULT || ageState == AgeState.UNASSIGNED ? "adult" : "child";
        return List.of("mca:skins/clothing/" + age + "/" + folder(gender) + "/0", "mca:skins/clothing/" + age + "/" + folder(gender) + "/1");
    }

    public static List<String> hairStyles(Gender gender) {
        return List.of("mca:skins/hair/" + folder(gender) + "/0", "mca:skins/hair/" + folder(gender) + "/1");
    }

    public static List<String> hairLayers(LayeredHair.Category category, Gender gender) {
        return List.of("mca:skins/hair/" + category.name().toLowerCase(java.util.Locale.ROOT) + "/" + folder(gender) + "/0");
    }

    public static boolean isBodySkin(String id, Gender gender) {
        return bodySkins(gender).contains(id);
    }

    public static boolean isClothing(String id, Gender gender) {
        return clothing(gender, AgeState.ADULT).contains(id) || clothing(gender, AgeState.CHILD).contains(id);
    }

    public static boolean isHairStyle(String id, Gender gender) {
        return hairStyles(gender).contains(id);
    }

    public static boolean isHairLayer(String id, LayeredHair.Category category, Gender gender) {
        return hairLayers(category, gender).contains(id);
    }
}
