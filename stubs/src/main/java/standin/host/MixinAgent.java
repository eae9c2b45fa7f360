// The Mixin host's Java agent: starts Mixin with the mod's config and passes every loaded class through it.
package standin.host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** The dist the host runs as: "client" or "server"; the start example reads the same property. */
    public static final String DIST_PROPERTY = "standin.dist";
    /** Every class that failed to transform; the JVM would otherwise load it untransformed in silence. */
    public static final List<String> FAILURES = new CopyOnWriteArrayList<>();

    private MixinAgent() {
    }

    public static boolean isClient() {
        return "client".equalsIgnoreCase(System.getProperty(DIST_PROPERTY, "server"));
    }

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(isClient() ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Mixins.addConfiguration("mca_ev_compat.mixins.json");
        HostMixinService.phaseConsumer.accept(MixinEnvironment.Phase.INIT);
        HostMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer) HostMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (internalName == null || internalName.startsWith("java/") || internalName.startsWith("javax/")
                        || internalName.startsWith("jdk/") || internalName.startsWith("sun/")
                        || internalName.startsWith("com/sun/") || internalName.startsWith("org/objectweb/asm/")
                        || internalName.startsWith("org/spongepowered/")) {
                    return null;
                }
                String name = internalName.replace('/', '.');
                try {
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable error) {
                    FAILURES.add(name);
                    System.err.println("[mixin host] could not transform " + name);
                    error.printStackTrace();
                    // A failed transform does not stop the class from loading, unlike under a game
                    // loader, where a Mixin error fails the load. The shutdown hook below turns
                    // any failure into exit status 1.
                    return null;
                }
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!FAILURES.isEmpty()) {
                System.err.println("[mixin host] classes that failed to transform: " + FAILURES);
                Runtime.getRuntime().halt(1);
            }
        }));
    }
}
