/*
 * Draws an 11-pixel status badge near the top-right of any container screen whose menu implements
 * OperationStatusSource, during the background render event. Nothing is drawn when the reason is
 * NONE. The badge colour and icon follow the reason: a check mark, an hourglass shape or an
 * exclamation mark. Hovering the badge queues a tooltip of translation keys for the reason, the
 * stage when it is not NONE, and the progress when it is non-negative.
 */
package com.valdalix.mcaevcompat.client;

import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;

public final class OperationStatusOverlay {
    public static void render(ScreenEvent.Render.Background event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen) || !(screen.getMenu() instanceof OperationStatusSource source)) return;
        OperationStatus status = source.mcaEvCompat$operationStatus();
        if (status.reason() == OperationStatus.Reason.NONE) return;
        // Placed 16 pixels left of the panel's right edge and 5 below its top; left 100 with width
        // 176 gives x=260.
        int x = screen.getLeftPos() + screen.getImageWidth() - 16;
        int y = screen.getTopPos() + 5;
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        // Reasons not listed take the amber default.
        int ink = switch (status.reason()) {
            case READY -> 0xFF397C40;
            case PROCESSING -> 0xFF376B92;
            case INVALID_SNAPSHOT, INFERTILE, MIXED_PARENTS -> 0xFF964B43;
            default -> 0xFF8D642D;
        };
        int outline = 0xFF666066;
        int fill = 0xFFD8D4D8;

        // Octagonal badge built from overlapping rectangles: outline first, then the inner fill.
        graphics.fill(x + 2, y, x + 9, y + 11, outline);
        graphics.fill(x, y + 2, x + 11, y + 9, outline);
        graphics.fill(x + 1, y + 1, x + 10, y + 10, outline);
        // Each fill rectangle is one pixel smaller per side than its outline rectangle, which
        // leaves a one-pixel ring with cut corners.
        graphics.fill(x + 2, y + 1, x + 9, y + 10, fill);
        graphics.fill(x + 1, y + 2, x + 10, y + 9, fill);

        if (status.reason() == OperationStatus.Reason.READY) {
            // Check mark.
            graphics.fill(x + 3, y + 5, x + 4, y + 7, ink);
            graphics.fill(x + 4, y + 6, x + 5, y + 8, ink);
            graphics.fill(x + 5, y + 5, x + 6, y + 7, ink);
            graphics.fill(x + 6, y + 4, x + 7, y + 6, ink);
            graphics.fill(x + 7, y + 3, x + 8, y + 5, ink);
        } else if (status.reason() == OperationStatus.Reason.PROCESSING) {
            // Hourglass: bars at the top and bottom narrow to a one-pixel stem in the middle.
            graphics.fill(x + 3, y + 2, x + 8, y + 3, ink); graphics.fill(x + 3, y + 8, x + 8, y + 9, ink);
            graphics.fill(x + 4, y + 3, x + 7, y + 4, ink); graphics.fill(x + 5, y + 4, x + 6, y + 7, ink); graphics.fill(x + 4, y + 7, x + 7, y + 8, ink);
        } else {
            // Every other reason gets an exclamation mark, a stem with a separate dot below.
            graphics.fill(x + 5, y + 2, x + 6, y + 6, ink); graphics.fill(x + 5, y + 8, x + 6, y + 9, ink);
        }

        // The hover area is 12x12 from the badge origin, one pixel wider and taller than the drawn
        // badge.
        if (event.getMouseX() >= x && event.getMouseX() < x + 12 && event.getMouseY() >= y && event.getMouseY() < y + 12) {
            List<Component> lines = new ArrayList<>();
            // Enum names are lowercased with Locale.ROOT to avoid locale-specific case rules, so
            // READY gives the key mca_ev_compat.status.ready.
            lines.add(Component.translatable("mca_ev_compat.status." + status.reason().name().toLowerCase(Locale.ROOT)));
            if (status.stage() != OperationStatus.Stage.NONE) {
                lines.add(Component.translatable("mca_ev_compat.stage." + status.stage().name().toLowerCase(Locale.ROOT)));
            }
            // Negative progress adds no line.
            if (status.progress() >= 0) {
                lines.add(Component.translatable("mca_ev_compat.status.progress", status.progress()));
            }
            graphics.setTooltipForNextFrame(font, lines, Optional.empty(), event.getMouseX(), event.getMouseY());
        }
    }
}
