// Stand-in for Minecraft's Items: only what mca_ev_compat calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item());
    public static final Item POTION = register("potion", new Item(1));
    public static final Item BREAD = register("bread", new Item());
    public static final Item CARROT = register("carrot", new Item());
    public static final Item POTATO = register("potato", new Item());
    public static final Item BEETROOT = register("beetroot", new Item());
    public static final Item IRON_HELMET = register("iron_helmet", new Item(1));
    public static final Item STONE = register("stone", new Item());

    private Items() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
