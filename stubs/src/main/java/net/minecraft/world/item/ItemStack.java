// Stand-in for Minecraft's ItemStack: only what mca_ev_compat calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** An item, a count and the stack's data components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /** Writes id, count and the persistent components; reading fails on an unknown item or an empty stack. */
    public static final MapCodec<ItemStack> MAP_CODEC = new MapCodec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void writeInto(CompoundTag tag, ItemStack stack) {
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty stack");
            }
            tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            tag.putInt("count", stack.count);
            CompoundTag components = new CompoundTag();
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                Codec codec = entry.getKey().codec();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                if (codec != null && id != null) {
                    components.put(id.toString(), codec.write(entry.getValue()));
                }
            }
            if (!components.isEmpty()) {
                tag.put("components", components);
            }
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public ItemStack readFrom(CompoundTag tag) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getStringOr("id", "")));
            int count = tag.getIntOr("count", 1);
            // Any count above zero is accepted here; the game's codec allows only 1 to 99.
            if (item == null || item == net.minecraft.world.item.Items.AIR || count <= 0) {
                throw new IllegalArgumentException("Not an item stack: " + tag);
            }
            ItemStack stack = new ItemStack(item, count);
            CompoundTag components = tag.getCompoundOrEmpty("components");
            for (String key : components.keySet()) {
                DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
                if (type != null && type.codec() != null) {
                    stack.set(type, type.codec().readTag(components.get(key)));
                }
            }
            return stack;
        }
    };
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();
    /** Like CODEC, but an empty stack is an empty compound. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            stack -> stack.isEmpty() ? new CompoundTag() : CODEC.write(stack),
            tag -> tag instanceof CompoundTag compound && compound.isEmpty() ? EMPTY : CODEC.readTag(tag));
    /**
     * Sends the stack as an NBT tag; the game's stream codec writes count, item and component
     * changes in binary.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            return OPTIONAL_CODEC.readTag(buffer.readNbt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            buffer.writeNbt(OPTIONAL_CODEC.write(stack));
        }
    };

    private final Item item;
    private int count;
    /**
     * Holds only components set on this stack; a game stack also reports its item's default
     * components, so get and has can differ.
     */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == net.minecraft.world.item.Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? net.minecraft.world.item.Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public void grow(int amount) {
        count += amount;
    }

    public int getMaxStackSize() {
        // The limit comes from the item alone here; the game reads the stack's max stack size
        // component, which a single stack can change.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        components.forEach((type, value) -> copy.components.put(type, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (isEmpty()) {
            return null;
        }
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public <T> T get(java.util.function.Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    public <T> T set(java.util.function.Supplier<? extends DataComponentType<T>> type, T value) {
        return set(type.get(), value);
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return first.item == second.item && first.components.equals(second.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
