// Stand-in for NeoForge's ModConfigSpec: only what mca_ev_compat calls.
package net.neoforged.neoforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

/** The options of one config file, read from TOML; a missing or disallowed value keeps its default. */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Path file) {
        values.forEach(ConfigValue::reset);
        // A missing file is not created here; NeoForge writes one holding the defaults.
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (CommentedFileConfig config = CommentedFileConfig.of(file)) {
            config.load();
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                if (raw != null) {
                    value.accept(raw);
                }
            }
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Gives the default before any load here; NeoForge throws when a value is read before its
         * config is loaded.
         */
        public T get() {
            return value;
        }

        /**
         * Only changes the value in memory here; NeoForge also sets it in the backing config.
         */
        public void set(T value) {
            this.value = value;
        }

        void reset() {
            value = defaultValue;
        }

        /** Takes a value read from the file, or keeps the default when it does not fit. */
        void accept(Object raw) {
            T parsed = parse(raw);
            value = parsed == null ? defaultValue : parsed;
        }

        @SuppressWarnings("unchecked")
        T parse(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(Object raw) {
            return raw instanceof Number number && number.longValue() >= min && number.longValue() <= max ? number.intValue() : null;
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Collection<E> allowed;

        EnumValue(List<String> path, E defaultValue, Collection<E> allowed) {
            super(path, defaultValue);
            this.allowed = allowed;
        }

        @Override
        E parse(Object raw) {
            for (E constant : allowed) {
                if (constant.name().equalsIgnoreCase(String.valueOf(raw))) {
                    return constant;
                }
            }
            return null;
        }
    }

    public static final class Builder {
        private final Deque<String> sections = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comments and translation keys are dropped here; NeoForge writes comments into the file
         * and uses the keys in its config screen.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public Builder translation(String key) {
            return this;
        }

        public Builder push(String section) {
            sections.addLast(section);
            return this;
        }

        public Builder pop() {
            sections.removeLast();
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(sections);
            path.add(name);
            return path;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path(name), defaultValue);
            values.add(value);
            return value;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path(name), defaultValue, min, max);
            values.add(value);
            return value;
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return defineEnum(name, defaultValue, defaultValue.getDeclaringClass().getEnumConstants());
        }

        @SafeVarargs
        public final <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue, E... allowed) {
            EnumValue<E> value = new EnumValue<>(path(name), defaultValue, Arrays.asList(allowed));
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            if (!sections.isEmpty()) {
                throw new IllegalStateException("Unbalanced push: " + sections);
            }
            return new ModConfigSpec(List.copyOf(values));
        }
    }
}
