// Stand-in for MCA's EntityRelationship: only what mca_ev_compat calls.
package net.conczin.mca.entity.ai.relationship;

import java.util.Optional;

import net.conczin.mca.entity.VillagerLike;
import net.minecraft.world.entity.Entity;

/** An MCA villager's place in the family tree. */
public final class EntityRelationship {
    private final FamilyTreeNode familyEntry;

    private EntityRelationship(FamilyTreeNode familyEntry) {
        this.familyEntry = familyEntry;
    }

    public static Optional<EntityRelationship> of(Entity entity) {
        return entity instanceof VillagerLike<?> villager
                ? Optional.of(new EntityRelationship(new FamilyTreeNode(villager.getVillagerName() == null ? "" : villager.getVillagerName())))
                : Optional.empty();
    }

    public FamilyTreeNode getFamilyEntry() {
        return familyEntry;
    }

    public record FamilyTreeNode(String getName) {
    }
}
