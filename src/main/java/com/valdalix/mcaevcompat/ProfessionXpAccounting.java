/*
 * Recovers a villager's real profession XP from a stored value, using an original baseline and an
 * MCA default when both are available.
 */
package com.valdalix.mcaevcompat;

final class ProfessionXpAccounting {
    private ProfessionXpAccounting() {
    }

    static int restoreActualXp(
        String profession,
        int storedXp,
        boolean hasOriginalBaseline,
        int originalXp,
        int mcaDefaultXp
    ) {
        if (!isStableProfession(profession)) {
            return storedXp;
        }
        // Example: original 30, default 10 and stored 25 give 30 + 15 = 45; stored 5 gives
        // progress 0 and so 30.
        if (hasOriginalBaseline) {
            int progress = Math.max(0, storedXp - mcaDefaultXp);
            return Math.max(0, originalXp + progress);
        }
        // Without a baseline, a stored value of 1 is read as 0.
        return storedXp == 1 ? 0 : storedXp;
    }

    static boolean isStableProfession(String profession) {
        return profession != null
            && !profession.isEmpty()
            && !"minecraft:none".equals(profession)
            && !"minecraft:nitwit".equals(profession);
    }
}
