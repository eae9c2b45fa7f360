/*
 * Opens a villager's trade screen by reflection. It walks from the villager's class up through
 * each superclass, looking for a declared method that takes one Player and is named beginTradeWith
 * or startTrading, then calls the first match and stops.
 */
package com.valdalix.mcaevcompat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

public final class McaTradeCompat {
    /**
     * Tried in this order at each class level, so beginTradeWith wins when one class declares
     * both.
     */
    private static final String[] TRADE_METHODS = {"beginTradeWith", "startTrading"};

    private McaTradeCompat() {
    }

    public static void invokeStartTrading(Object villager, Player player) {
        if (villager == null || player == null) {
            return;
        }

        // A null villager or player returns quietly above, but failures from here on throw.
        for (Class<?> type = villager.getClass(); type != null; type = type.getSuperclass()) {
            for (String methodName : TRADE_METHODS) {
                try {
                    Method method = type.getDeclaredMethod(methodName, Player.class);
                    if (!method.trySetAccessible()) {
                        throw new IllegalStateException("Cannot access MCA trade method on " + type.getName());
                    }
                    method.invoke(villager, player);
                    return;
                } catch (NoSuchMethodException ignored) {
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not open MCA villager trades", exception);
                }
            }
        }

        // Reached only when no class in the chain declares either name with a Player parameter.
        throw new IllegalStateException("MCA villager trade method is unavailable");
    }
}
