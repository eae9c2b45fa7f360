// Stand-in for MCA's LayeredHair: only what mca_ev_compat calls.
package net.conczin.mca.resources.data.skin;

public final class LayeredHair {
    public enum Category {
        BASE, BANGS, BACK, FRONT, EXTRA;

        /** The save key of this layer, e.g. HairBase. */
        public String key() {
            return "Hair" + name().charAt(0) + name().substring(1).toLowerCase(java.util.Locale.ROOT);
        }
    }

    private LayeredHair() {
    }
}
