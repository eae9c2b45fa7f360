// Stand-in for Minecraft's Villager: only what mca_ev_compat calls.
package net.minecraft.world.entity.npc.villager;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Villager extends AbstractVillager {
    public static final Map<Item, Integer> FOOD_POINTS = Map.of(Items.BREAD, 4, Items.POTATO, 1, Items.CARROT, 1, Items.BEETROOT, 1);

    private VillagerData villagerData;
    private int villagerXp;
    private final SimpleContainer inventory;

    public Villager(EntityType<? extends Villager> type, Level level) {
        this(type, level, 8);
    }

    protected Villager(EntityType<? extends Villager> type, Level level, int inventorySize) {
        super(type, level);
        this.inventory = new SimpleContainer(inventorySize);
        this.villagerData = new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.get(Identifier.withDefaultNamespace("none"))
                .orElseGet(() -> Holder.direct(new VillagerProfession("none"))), 1);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData villagerData) {
        this.villagerData = villagerData;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int villagerXp) {
        this.villagerXp = villagerXp;
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only these two checks are made here; the game's version also refuses spawn eggs and
        // sleeping or already trading villagers, and a baby shakes its head instead of passing.
        if (isBaby() || getVillagerData().profession().value().name().equals("none")) {
            return InteractionResult.PASS;
        }
        startTrading(player);
        return InteractionResult.SUCCESS;
    }

    protected void startTrading(Player player) {
        // Only records the player here; the game also adjusts prices for that player and opens the
        // trading screen.
        setTradingPlayer(player);
    }

    @Override
    public Villager getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The game's version also picks the child's villager type from the parents and runs its
        // spawn setup.
        Villager child = new Villager(EntityType.VILLAGER, level);
        child.setAge(-24000);
        return child;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        CompoundTag data = new CompoundTag();
        Identifier profession = BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.profession().value());
        data.putString("profession", profession == null ? "minecraft:none" : profession.toString());
        data.putInt("level", villagerData.level());
        output.store("VillagerData", CompoundTag.CODEC, data);
        output.putInt("Xp", villagerXp);
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                CompoundTag item = (CompoundTag) ItemStack.CODEC.write(stack);
                item.putInt("Slot", slot);
                items.add(item);
            }
        }
        output.store("Inventory", ListTag.CODEC, items);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("VillagerData", CompoundTag.CODEC).ifPresent(data -> {
            Holder<VillagerProfession> profession = BuiltInRegistries.VILLAGER_PROFESSION
                    .get(Identifier.parse(data.getStringOr("profession", "minecraft:none"))).orElse(villagerData.profession());
            villagerData = new VillagerData(profession, data.getIntOr("level", 1));
        });
        villagerXp = input.getIntOr("Xp", 0);
        inventory.clearContent();
        input.read("Inventory", ListTag.CODEC).ifPresent(items -> {
            for (net.minecraft.nbt.Tag tag : items) {
                CompoundTag item = (CompoundTag) tag;
                int slot = item.getIntOr("Slot", 0);
                // Entries that are not valid stacks are skipped, as the game does.
                if (slot >= 0 && slot < inventory.getContainerSize()) {
                    ItemStack.CODEC.parse(net.minecraft.nbt.NbtOps.INSTANCE, item).result().ifPresent(stack -> inventory.setItem(slot, stack));
                }
            }
        });
    }
}
