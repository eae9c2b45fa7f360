// Stand-in for Minecraft's ProblemReporter: only what mca_ev_compat calls.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
    };
}
