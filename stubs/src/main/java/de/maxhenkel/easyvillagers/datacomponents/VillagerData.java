// Stand-in for Easy Villagers's VillagerData: only what mca_ev_compat calls.
package de.maxhenkel.easyvillagers.datacomponents;

import com.mojang.serialization.Codec;

import de.maxhenkel.easyvillagers.entity.EasyVillagerEntity;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** The villager a villager item holds, as the villager's saved tag. */
public class VillagerData {
    public static final Codec<VillagerData> CODEC = Codec.of(data -> data.nbt.copy(), tag -> {
        if (tag instanceof CompoundTag compound) {
            return of(compound);
        }
        throw new IllegalArgumentException("Not a compound: " + tag);
    });

    private final CompoundTag nbt;

    private VillagerData(CompoundTag nbt) {
        this.nbt = nbt;
    }

    public static VillagerData of(CompoundTag nbt) {
        return new VillagerData(nbt.copy());
    }

    public static VillagerData of(Villager villager) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, HolderLookup.Provider.BUILT_IN);
        villager.saveWithoutId(output);
        return new VillagerData(output.buildResult());
    }

    /** Builds Easy Villagers' own villager from the stored tag, named after the stack. */
    public EasyVillagerEntity createEasyVillager(Level level, ItemStack stack) {
        return loadInto(new EasyVillagerEntity(EasyVillagerEntity.TYPE, level), stack);
    }

    /** Loads the stored villager into the given one, named after the stack. */
    public <T extends Villager> T loadInto(T villager, ItemStack stack) {
        villager.load(TagValueInput.create(ProblemReporter.DISCARDING, HolderLookup.Provider.BUILT_IN, nbt.copy()));
        Component name = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        if (name != null) {
            villager.setCustomName(name);
        }
        return villager;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VillagerData data && data.nbt.equals(nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }
}
