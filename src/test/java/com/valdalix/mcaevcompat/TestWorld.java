/*
 * Gives each test a fresh server and level in which to spawn MCA and vanilla villagers. It turns
 * them into Easy Villagers items through that mod's pick-up handler, with a new player each time,
 * and reads the stored villager tag back. Every entity it makes is added to the same level, so
 * tests can look them up again by UUID.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.mixin.VillagerDataAccessor;

import de.maxhenkel.easyvillagers.events.VillagerEvents;
import de.maxhenkel.easyvillagers.items.ModItems;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

import standin.host.StartHost;

/** The game as the tests need it: the mod started once per test JVM, a server level, villagers and players. */
final class TestWorld {
    static {
        // Runs once, when the class is first used and before any field initializer. A failed start
        // is rethrown unchecked, so class initialization fails and later uses of TestWorld fail
        // too.
        try {
            StartHost.start();
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    final MinecraftServer server = new MinecraftServer();
    /**
     * Each TestWorld, and so each test instance that holds one, gets its own server and level.
     */
    final ServerLevel level = server.createLevel();

    VillagerEntityMCA mcaVillager(Gender gender, String profession, int level) {
        // The entity type comes from the gender, and the cast holds only if that type builds a
        // VillagerEntityMCA. The parameter named level shadows the field, hence this.level.
        VillagerEntityMCA villager = (VillagerEntityMCA) gender.getVillagerType().create(this.level, EntitySpawnReason.COMMAND);
        villager.initialize(EntitySpawnReason.COMMAND);
        // The name MCA generated during initialize is also set as the custom name.
        villager.setCustomName(Component.literal(villager.getVillagerName()));
        // An id such as "minecraft:farmer" must name a registered profession; otherwise
        // orElseThrow throws NoSuchElementException.
        Holder<VillagerProfession> holder = BuiltInRegistries.VILLAGER_PROFESSION.get(Identifier.parse(profession)).orElseThrow();
        villager.setVillagerData(villager.getVillagerData().withProfession(holder).withLevel(level));
        this.level.addFreshEntity(villager);
        return villager;
    }

    /** The villager captured into an item held in a new player's main hand. */
    ItemStack capture(Villager villager) {
        // A new player is made for each capture, so earlier items never occupy the hand read
        // below.
        ServerPlayer player = player();
        VillagerEvents.pickUp(villager, player);
        return player.getMainHandItem();
    }

    /** A vanilla villager captured into an item. */
    ItemStack vanillaItem() {
        Villager vanilla = new Villager(EntityType.VILLAGER, level);
        level.addFreshEntity(vanilla);
        return capture(vanilla);
    }

    /** The villager tag a villager item holds. */
    static CompoundTag data(ItemStack stack) {
        // stack.get gives null for a stack without the villager component, and the call on it then
        // throws a NullPointerException.
        return ((VillagerDataAccessor) stack.get(ModItems.VILLAGER_DATA_COMPONENT)).mcaEvCompat$getNbt();
    }

    /**
     * This is the same weakness potion the converter takes in its third input slot in
     * OperationStatusTest.
     */
    static ItemStack weakness() {
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents("minecraft:weakness"));
        return potion;
    }

    ServerPlayer player() {
        ServerPlayer player = new ServerPlayer(level);
        level.addFreshEntity(player);
        return player;
    }
}
