package com.valdalix.mcaevcompat.inventory;

/**
 * Pure equipment/backing reservation rules, isolated from Minecraft item classes.
 */
final class EquipmentBackingRules {
    /**
     * Static helpers only; not meant to be instantiated.
     */
    private EquipmentBackingRules() {
    }

    /**
     * Finds a separate unit that is not reserved as another equipment piece's backing.
     *
     * <p>Example: if an item is both stored in the inventory and worn, the inventory count is 2 and
     * the worn piece reserves one of those units. Only the remaining unreserved unit may be used as
     * another backing.</p>
     */
    static int findUnreservedMatchingUnit(int[] counts, int[] reservations, boolean[] matches) {
        for (int slot = 0; slot < counts.length; slot++) {
            if (matches[slot] && counts[slot] > reservations[slot]) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * A matching stack with room wins even if an empty slot comes before it. The first empty slot
     * is only the fallback. Returns -1 when no slot matches with room and none is empty.
     */
    static int findInsertionSlot(int[] counts, int[] limits, boolean[] matches) {
        int empty = -1;
        for (int slot = 0; slot < counts.length; slot++) {
            if (counts[slot] <= 0) {
                if (empty < 0) {
                    empty = slot;
                }
            } else if (matches[slot] && counts[slot] < limits[slot]) {
                return slot;
            }
        }
        return empty;
    }
}
