// Stand-in for Minecraft's Component: only what mca_ev_compat calls.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** Chat text: a literal, or a translation key with arguments resolved through the en_us language files. */
public final class Component {
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final List<Object> args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = Arrays.asList(args);
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getString() {
        if (key == null) {
            return literal;
        }
        String format = language().getOrDefault(key, key);
        Object[] resolved = args.stream().map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        try {
            // String.format fills the pattern, so specifiers such as %d work here, while Minecraft
            // parses translations itself and accepts only %s, %n$s and %%.
            return String.format(format, resolved);
        } catch (RuntimeException badFormat) {
            return format;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component component && java.util.Objects.equals(component.literal, literal)
                && java.util.Objects.equals(component.key, key) && component.args.equals(args);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(literal, key, args);
    }

    @Override
    public String toString() {
        return getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                Enumeration<URL> namespaces = Component.class.getClassLoader().getResources("assets");
                while (namespaces.hasMoreElements()) {
                    java.io.File assets = new java.io.File(namespaces.nextElement().toURI());
                    java.io.File[] dirs = assets.listFiles();
                    for (java.io.File dir : dirs == null ? new java.io.File[0] : dirs) {
                        java.io.File file = new java.io.File(dir, "lang/en_us.json");
                        if (file.isFile()) {
                            try (InputStream in = new java.io.FileInputStream(file)) {
                                Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                                        new TypeToken<Map<String, String>>() { }.getType());
                                language.putAll(entries);
                            }
                        }
                    }
                }
            } catch (Exception unreadable) {
                // Directories inside jars are not listed; keys then read as themselves.
            }
        }
        return language;
    }
}
