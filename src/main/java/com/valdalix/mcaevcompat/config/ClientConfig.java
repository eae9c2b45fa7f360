/*
 * Builds the client config spec from a rendering section and a debug section, each with two
 * boolean options that carry a comment and a translation key. A static getter exposes each
 * option's current value. The static initializer pushes and pops each section in turn, so every
 * define lands in the section opened just before it. SPEC is built only after all four values are
 * defined.
 */
package com.valdalix.mcaevcompat.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue RENDER_MCA_VILLAGERS;
    public static final ModConfigSpec.BooleanValue FALLBACK_TO_VANILLA_RENDER_ON_ERROR;
    public static final ModConfigSpec.BooleanValue SHOW_DEBUG_TOOLTIP;
    public static final ModConfigSpec.BooleanValue ENABLE_RENDER_DEBUG_LOGS;

    static {
        var builder = new ModConfigSpec.Builder();

        // Each section also gets a translation key for its category title.
        builder.translation("config.mca_ev_compat.category.rendering").push("rendering");
        RENDER_MCA_VILLAGERS = builder
                .comment("Renders real MCA villager models on Easy Villagers items, inventory previews and block previews.")
                .translation(optionKey("renderMcaVillagers"))
                .define("renderMcaVillagers", true);
        FALLBACK_TO_VANILLA_RENDER_ON_ERROR = builder
                .comment("Falls back to Easy Villagers' default renderer if MCA preview rendering fails.")
                .translation(optionKey("fallbackToVanillaRenderOnError"))
                .define("fallbackToVanillaRenderOnError", true);
        builder.pop();

        builder.translation("config.mca_ev_compat.category.debug").push("debug");
        SHOW_DEBUG_TOOLTIP = builder
                .comment("Shows MCA saved-data debug lines on Easy Villagers villager item tooltips while holding Shift.")
                .translation(optionKey("showDebugTooltip"))
                .define("showDebugTooltip", false);
        ENABLE_RENDER_DEBUG_LOGS = builder
                .comment("Enables additional client-side rendering debug logs.")
                .translation(optionKey("enableRenderDebugLogs"))
                .define("enableRenderDebugLogs", false);
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Holds only static members, so no instances are created.
     */
    private ClientConfig() {}

    public static boolean renderMcaVillagers() { return RENDER_MCA_VILLAGERS.get(); }
    public static boolean fallbackToVanillaRenderOnError() { return FALLBACK_TO_VANILLA_RENDER_ON_ERROR.get(); }
    public static boolean showDebugTooltip() { return SHOW_DEBUG_TOOLTIP.get(); }
    public static boolean enableRenderDebugLogs() { return ENABLE_RENDER_DEBUG_LOGS.get(); }

    /**
     * Option keys share one prefix; showDebugTooltip gives
     * config.mca_ev_compat.option.showDebugTooltip.
     */
    private static String optionKey(String option) { return "config.mca_ev_compat.option." + option; }
}
