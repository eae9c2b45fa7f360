// Stand-in for NeoForge's FMLEnvironment: only what mca_ev_compat calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    /** The dist the host was started as (system property standin.dist: client or server). */
    public static Dist getDist() {
        return "client".equalsIgnoreCase(System.getProperty("standin.dist", "server")) ? Dist.CLIENT : Dist.DEDICATED_SERVER;
    }
}
