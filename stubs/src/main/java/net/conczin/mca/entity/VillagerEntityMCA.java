// Stand-in for MCA's VillagerEntityMCA: only what mca_ev_compat calls.
package net.conczin.mca.entity;

import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** MCA's villager: a vanilla villager with genes, gender, age state, name, looks and a 27-slot inventory. */
public class VillagerEntityMCA extends Villager implements VillagerLike<VillagerEntityMCA> {
    public static final EntityType<VillagerEntityMCA> MALE = BuiltInRegistries.ENTITY_TYPE.register(
            Identifier.fromNamespaceAndPath("mca", "male_villager"), new EntityType<>((type, level) -> new VillagerEntityMCA(type, level, Gender.MALE)));
    public static final EntityType<VillagerEntityMCA> FEMALE = BuiltInRegistries.ENTITY_TYPE.register(
            Identifier.fromNamespaceAndPath("mca", "female_villager"), new EntityType<>((type, level) -> new VillagerEntityMCA(type, level, Gender.FEMALE)));

    private final VillagerAppearance appearance;
    /** What the last interaction reached: "mca" for MCA's own interaction screen. */
    private String lastInteraction = "";

    public VillagerEntityMCA(EntityType<VillagerEntityMCA> type, Level level, Gender gender) {
        super(type, level, 27);
        this.appearance = new VillagerAppearance(getRandom(), gender);
    }

    @Override
    public VillagerAppearance getAppearance() {
        return appearance;
    }

    public String getLastInteraction() {
        return lastInteraction;
    }

    @Override
    public void tick() {
        // Only the vanilla villager tick runs in this stub, while MCA's own villager adds its own
        // per-tick work here.
        super.tick();
    }

    /** MCA's interaction: trading for a professional with the interaction screen opened, as MCA does. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        lastInteraction = "mca";
        if (!getVillagerData().profession().value().name().equals("none") && !isBaby()) {
            copiedPrepareOffersFor(player);
            startTrading(player);
        }
        return InteractionResult.SUCCESS;
    }

    /** Prepares the offers for the player about to trade: each special price is worked out afresh, from none here. */
    private void copiedPrepareOffersFor(Player player) {
        for (MerchantOffer offer : getOffers()) {
            offer.setSpecialPriceDiff(0);
        }
    }

    public InteractionResult interactAt(Player player, Vec3 hitPos, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    @Override
    public VillagerEntityMCA getBreedOffspring(ServerLevel level, AgeableMob partner) {
        Gender gender = getRandom().nextBoolean() ? Gender.MALE : Gender.FEMALE;
        VillagerEntityMCA child = (VillagerEntityMCA) gender.getVillagerType().create(level, EntitySpawnReason.BREEDING);
        child.getGenetics().setGender(gender);
        if (partner instanceof VillagerLike<?> other) {
            child.getGenetics().combine(getGenetics(), other.getGenetics());
        } else {
            child.getGenetics().randomize();
        }
        child.setAge(AgeState.BABY.toAge());
        child.setAgeState(AgeState.BABY);
        child.initialize(EntitySpawnReason.BREEDING);
        child.setCustomName(Component.literal(child.getVillagerName()));
        return child;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        appearance.save(tag);
        output.store(VillagerAppearance.FIELDS, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read(VillagerAppearance.FIELDS).ifPresent(appearance::load);
    }
}
