// Stand-in for MCA's AgeState: only what mca_ev_compat calls.
package net.conczin.mca.entity.ai.relationship;

/** MCA's life stages; a child's stage follows its vanilla age from -getMaxAge() up to 0. */
public enum AgeState {
    UNASSIGNED, BABY, TODDLER, CHILD, TEEN, ADULT;

    private static final int MAX_AGE = 192000;

    public static int getMaxAge() {
        return MAX_AGE;
    }

    public static AgeState byCurrentAge(int age) {
        if (age >= 0) {
            return ADULT;
        }
        int index = (int) Math.floor((double) (age + MAX_AGE) / MAX_AGE * 4);
        return values()[1 + Math.max(0, Math.min(3, index))];
    }

    public static AgeState byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : UNASSIGNED;
    }

    /** The vanilla age at the start of this stage. */
    public int toAge() {
        return this == ADULT || this == UNASSIGNED ? 0 : -MAX_AGE + (ordinal() - 1) * MAX_AGE / 4;
    }
}
