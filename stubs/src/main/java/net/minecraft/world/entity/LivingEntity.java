// Stand-in for Minecraft's LivingEntity: only what mca_ev_compat calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean sleeping;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isSleeping() {
        return sleeping;
    }

    /**
     * Sleeping is a plain flag here; in the game isSleeping follows a stored sleeping position
     * that startSleeping sets and stopSleeping clears.
     */
    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean isBaby() {
        return false;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private static final EquipmentSlot[] HANDS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};

    /** Armour is saved feet to head under ArmorItems, the hands main then off under HandItems. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // This stub saves equipment as ArmorItems and HandItems lists; the game's LivingEntity
        // that uses ValueOutput saves it as one equipment compound keyed by slot name instead.
        output.store("ArmorItems", ListTag.CODEC, saveSlots(ARMOR));
        output.store("HandItems", ListTag.CODEC, saveSlots(HANDS));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        equipment.clear();
        input.read("ArmorItems", ListTag.CODEC).ifPresent(list -> loadSlots(ARMOR, list));
        input.read("HandItems", ListTag.CODEC).ifPresent(list -> loadSlots(HANDS, list));
    }

    private ListTag saveSlots(EquipmentSlot[] slots) {
        ListTag list = new ListTag();
        for (EquipmentSlot slot : slots) {
            list.add(ItemStack.OPTIONAL_CODEC.write(getItemBySlot(slot)));
        }
        return list;
    }

    private void loadSlots(EquipmentSlot[] slots, ListTag list) {
        for (int i = 0; i < slots.length && i < list.size(); i++) {
            equipment.put(slots[i], ItemStack.OPTIONAL_CODEC.readTag(list.get(i)));
        }
    }
}
