// Stand-in for NeoForge's EventBusSubscriber: only what mca_ev_compat calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/** The loader registers the class's static @SubscribeEvent methods, on the dists named, for the mod named. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /**
     * Both elements are required here; in NeoForge both have defaults.
     */
    String modid();

    Dist[] value();
}
