/*
 * Gates debug-level messages to the mod logger by category: each method checks its own config
 * switch and drops the message when that switch is off. Message and arguments pass unchanged to
 * the logger's placeholder formatting, and since every category logs at debug level, output also
 * depends on the logger allowing debug messages.
 */
package com.valdalix.mcaevcompat;

import com.valdalix.mcaevcompat.config.CompatConfig;

public final class CompatLog {
    private CompatLog() {
    }

    public static void debug(String message, Object... args) {
        if (CompatConfig.shouldLogDebug()) {
            McaEvCompat.LOGGER.debug(message, args);
        }
    }

    public static void capture(String message, Object... args) {
        if (CompatConfig.shouldLogCaptureData()) {
            McaEvCompat.LOGGER.debug(message, args);
        }
    }

    public static void restore(String message, Object... args) {
        if (CompatConfig.shouldLogRestoreData()) {
            McaEvCompat.LOGGER.debug(message, args);
        }
    }

    public static void block(String message, Object... args) {
        if (CompatConfig.shouldLogBlockData()) {
            McaEvCompat.LOGGER.debug(message, args);
        }
    }

    public static void render(String message, Object... args) {
        if (CompatConfig.shouldLogRenderData()) {
            McaEvCompat.LOGGER.debug(message, args);
        }
    }
}
