// The start example: does NeoForge's part of loading mca_ev_compat in the stand-in host, and no more.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StartHost {
    /** What one start registered, for the printout and for a test to read. */
    public record Started(ModContainer container, Object mod, List<String> lines) {
    }

    private StartHost() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty(MixinAgent.DIST_PROPERTY, args[0]);
        }
        start().lines().forEach(System.out::println);
    }

    /** Loads the mod on the dist that standin.dist names; standin.configured=true carries the configured mod too. */
    public static Started start() throws Exception {
        StandinBootstrap.bootstrap();
        Config modsToml;
        try (InputStream in = StartHost.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            modsToml = new TomlParser().parse(in);
        }
        String modId = ((List<Config>) modsToml.<List<Config>>get("mods")).get(0).get("modId");
        for (String carried : List.of("neoforge", "minecraft", "easy_villagers", "mca")) {
            ModList.get().add(new ModContainer(carried));
        }
        if (Boolean.getBoolean("standin.configured")) {
            ModList.get().add(new ModContainer("configured"));
        } else {
            ModList.get().remove("configured");
        }
        ModContainer container = ModList.get().add(new ModContainer(modId));
        IEventBus modBus = container.getEventBus();
        List<Class<?>> annotated = annotatedClasses(Mod.class, EventBusSubscriber.class);
        Constructor<?> constructor = findModClass(modId, annotated).getConstructor(IEventBus.class, ModContainer.class);
        Object mod = constructor.newInstance(modBus, container);
        registerSubscribers(modId, modBus, annotated);

        List<String> lines = new ArrayList<>();
        lines.add("dist: " + FMLEnvironment.getDist());
        // RegisterEvent is posted only for data component types and menus, where NeoForge posts it
        // for every registry, so the mod's entries in other registries are never created.
        for (Registry<?> registry : List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.MENU)) {
            modBus.post(new RegisterEvent(registry));
            for (Identifier id : registry.keySet()) {
                if (id.getNamespace().equals(modId)) {
                    lines.add(registry + ": " + id);
                }
            }
        }
        RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());
        payloads.getRegistrations().forEach(payload ->
                lines.add("payload: " + payload.type().id() + " version " + payload.version() + " " + payload.direction()));
        for (ModConfig config : container.getConfigs()) {
            lines.add("config: " + config.getType() + " " + config.getFileName());
        }
        // Common setup is never posted, whereas NeoForge posts FMLCommonSetupEvent on both dists
        // before the dist-specific setup event; no server setup event is posted either.
        if (FMLEnvironment.getDist().isClient()) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterMenuScreensEvent()).getScreens().keySet().forEach(type ->
                    lines.add("menu screen: " + BuiltInRegistries.MENU.getKey(type)));
            modBus.post(new AddClientReloadListenersEvent()).getListeners().keySet().forEach(id ->
                    lines.add("reload listener: " + id));
            lines.add("config screen: " + (container.getExtensionPoint(IConfigScreenFactory.class) != null));
            lines.add("game bus listeners: " + ((EventBus) NeoForge.EVENT_BUS).listenerCount());
        }
        return new Started(container, mod, lines);
    }

    private static Class<?> findModClass(String modId, List<Class<?>> annotated) throws ClassNotFoundException {
        for (Class<?> candidate : annotated) {
            // Takes the first @Mod class with this id and ignores its dist list, whereas NeoForge
            // constructs every @Mod class of the mod whose dists include the current one.
            if (candidate.isAnnotationPresent(Mod.class) && candidate.getAnnotation(Mod.class).value().equals(modId)) {
                return candidate;
            }
        }
        throw new ClassNotFoundException("No @Mod class for " + modId);
    }

    /** Registers each static @SubscribeEvent method of the mod's subscribers for this dist: mod-bus events on the mod bus, the rest on the game bus. */
    @SuppressWarnings("unchecked")
    private static void registerSubscribers(String modId, IEventBus modBus, List<Class<?>> annotated) {
        for (Class<?> subscriber : annotated) {
            EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
            if (info == null || !info.modid().equals(modId) || !List.of(info.value()).contains(FMLEnvironment.getDist())) {
                continue;
            }
            for (Method method : subscriber.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    // Takes the first parameter without checking the count or type, whereas
                    // NeoForge rejects a subscriber method that does not take exactly one event
                    // argument.
                    Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
                    (IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS).addListener(type, event -> {
                        try {
                            method.invoke(null, event);
                        } catch (ReflectiveOperationException error) {
                            throw new IllegalStateException("Subscriber " + method + " failed", error);
                        }
                    });
                }
            }
        }
    }

    /** The classes beside the mods.toml carrying any of the annotations, found in one pass without initialising any of them. */
    @SafeVarargs
    private static List<Class<?>> annotatedClasses(Class<? extends Annotation>... annotations) throws IOException, URISyntaxException, ClassNotFoundException {
        URL toml = StartHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<String> wanted = Stream.of(annotations).map(Type::getDescriptor).toList();
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                boolean[] carries = new boolean[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        carries[0] |= wanted.contains(descriptor);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (carries[0]) {
                    String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                    found.add(Class.forName(name, false, StartHost.class.getClassLoader()));
                }
            }
        }
        return found;
    }
}
