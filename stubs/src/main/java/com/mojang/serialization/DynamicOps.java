// Stand-in for Minecraft's DynamicOps: only what mca_ev_compat calls.
package com.mojang.serialization;

/** The format a codec writes to; here only Minecraft's tag format exists. */
public interface DynamicOps<T> {
}
