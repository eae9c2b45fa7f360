// Stand-in for Minecraft's EnumProperty: only what mca_ev_compat calls.
package net.minecraft.world.level.block.state.properties;

public record EnumProperty<T extends Enum<T>>(String name, Class<T> type) {
}
