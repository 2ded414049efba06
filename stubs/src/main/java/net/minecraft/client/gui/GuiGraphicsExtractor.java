// Stand-in for the game's GUI drawing: paints onto an image, and the frame's tooltip last.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.*;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class GuiGraphicsExtractor {
    private final Window window;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private Runnable tooltip = () -> {};

    public GuiGraphicsExtractor(Window window) {
        this.window = window;
        image = new BufferedImage(window.getGuiScaledWidth() * window.getGuiScale(), window.getGuiScaledHeight() * window.getGuiScale(), BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.scale(window.getGuiScale(), window.getGuiScale());
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void horizontalLine(int x1, int x2, int y, int color) { fill(x1, y, x2 + 1, y + 1, color); }

    public void verticalLine(int x, int y1, int y2, int color) { fill(x, y1 + 1, x + 1, y2, color); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.setColor(new Color(color, true));
        // Ignores the font and the shadow flag, so unlike the game no shadow is drawn; the +8
        // turns y into AWT's baseline.
        graphics.drawString(text, x, y + 8);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        setTooltipForNextFrame(font, lines, Optional.empty(), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> data, int mouseX, int mouseY) {
        Optional<ClientTooltipComponent> image = data.map(TooltipComponentCallback.EVENT.invoker()::getComponent);
        int h = image.map(component -> component.getHeight(font)).orElse(0);
        int w = Math.max(image.map(component -> component.getWidth(font)).orElse(0), lines.stream().mapToInt(line -> font.width(line.getString())).max().orElse(0));
        // Clamps onto the screen, where the game's default positioner moves a too-wide tooltip to
        // the cursor's left.
        int x = Math.clamp(mouseX + 12, 4, Math.max(4, window.getGuiScaledWidth() - w - 4));
        int y = Math.clamp(mouseY - 12, 4, Math.max(4, window.getGuiScaledHeight() - 10 * lines.size() - h - 4));
        tooltip = () -> {
            fill(x - 3, y - 3, x + w + 3, y + 10 * lines.size() + h + 3, 0xF0100010);
            for (int i = 0; i < lines.size(); i++) text(font, lines.get(i), x, y + 10 * i, -1, true);
            image.ifPresent(component -> component.extractImage(font, x, y + 10 * lines.size(), w, h, this));
        };
    }

    public BufferedImage finish() {
        tooltip.run();
        return image;
    }
}
