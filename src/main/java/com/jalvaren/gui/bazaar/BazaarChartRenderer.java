/*
 * Draws a Bazaar chart panel in GUI-scaled pixels: a filled background, the axis title, value grid
 * lines with labels, time ticks with labels, the axes, the point series and a footer. As a tooltip
 * component it takes its size from the window and always uses the "samples" footer. The static
 * draw methods are also called directly with any box and a gap limit. bounds turns the outer box
 * into the inner plot rectangle, and series and points map the chart's fractional coordinates into
 * it, so callers that overlay extra series must pass the same bounds.
 */
package com.jalvaren.gui.bazaar;

import com.jalvaren.core.BazaarChart;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;

/** Renders a parsed Bazaar chart as the hovered item's own tooltip. */
public final class BazaarChartRenderer implements ClientTooltipComponent {
    private final BazaarChartTooltip data;

    public BazaarChartRenderer(BazaarChartTooltip data) {
        this.data = data;
    }

    @Override
    public int getWidth(Font font) {
        // Scaled width minus 24, kept within 140..330; for example, a scaled width of 300 gives
        // 276, and any width under 164 gives 140.
        return Math.max(140, Math.min(330, Minecraft.getInstance().getWindow().getGuiScaledWidth() - 24));
    }

    @Override
    public int getHeight(Font font) {
        // Scaled height minus 88, kept within 72..146; for example, a scaled height of 200 gives
        // 112.
        return Math.max(72, Math.min(146, Minecraft.getInstance().getWindow().getGuiScaledHeight() - 88));
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        // Uses its own width and height instead of the values passed in, so the drawing always
        // matches what getWidth and getHeight reported.
        draw(font, x, y, getWidth(font), getHeight(font), graphics, data,
                Component.translatable("tooltip.coflmod.chart.samples"));
    }

    public static void draw(Font font, int x, int y, int w, int h, GuiGraphicsExtractor graphics, BazaarChartTooltip data, Component footer) {
        // A gap of 0 takes the plain-points branch of the full draw.
        draw(font, x, y, w, h, graphics, data, footer, 0);
    }

    /** Connects points as a line, leaving gaps wider than maximumGap open; a non-positive gap draws plain points. */
    public static void draw(Font font, int x, int y, int w, int h, GuiGraphicsExtractor graphics, BazaarChartTooltip data, Component footer, double maximumGap) {
        Bounds b = bounds(x, y, w, h);
        int left = b.left(), right = b.right(), top = b.top(), bottom = b.bottom();
        // BazaarHistoryScreen draws its comparison series in the other of these two colours, so
        // the pairing has to stay in step with that screen.
        int lineColor = data.buy() ? 0xFF54DCFF : 0xFFD99CFF;

        graphics.fill(x, y, x + w, y + h, 0xF0101724);
        graphics.text(font, Component.translatable(data.volume()
                ? "tooltip.coflmod.chart.quantity"
                : "tooltip.coflmod.chart.coins"), x + 3, y + 3, 0xFFCDD6E5, false);
        // Starting at half of MIN_VALUE keeps tickY - previousY from overflowing and lets the
        // first label always pass the spacing test.
        int previousY = Integer.MIN_VALUE / 2;
        for (BazaarChart.Label label : data.chart().labels()) {
            int tickY = top + (int) Math.round(label.y() * (bottom - top));
            graphics.horizontalLine(left, right, tickY, 0xFF344356);
            // A label within lineHeight + 2 pixels of the last drawn label is skipped, though its
            // grid line is still drawn. Labels with y of 1 or more are drawn regardless, and
            // previousY moves only when a label is drawn.
            if (tickY - previousY < font.lineHeight + 2 && label.y() < 1) continue;
            graphics.text(font, label.text(), left - 5 - font.width(label.text()),
                    tickY - font.lineHeight / 2, 0xFFD8DFEA, false);
            previousY = tickY;
        }

        int timeCount = data.chart().times().size();
        for (int i = 0; i < timeCount; i++) {
            // Spreads the ticks evenly from left to right; with 3 times over 200 px they land at
            // offsets 0, 100 and 200. With a single time, 0.0/0 is NaN, Math.round gives 0, and
            // the tick sits at left.
            int tickX = left + (int) Math.round((double) i / (timeCount - 1) * (right - left));
            graphics.verticalLine(tickX, top, bottom, 0xFF283648);
            String label = data.chart().times().get(i);
            // Centres the label on its tick, then clamps it so it stays inside x..x+w.
            int labelX = Math.max(x, Math.min(x + w - font.width(label), tickX - font.width(label) / 2));
            graphics.text(font, label, labelX, bottom + 6, 0xFFD8DFEA, false);
        }

        graphics.verticalLine(left, top, bottom, 0xFF9AAABE);
        graphics.horizontalLine(left, right, bottom, 0xFF9AAABE);

        if (maximumGap > 0) series(graphics, b, data.chart().points(), lineColor, maximumGap);
        else points(graphics, b, data.chart().points(), lineColor);
        graphics.text(font, footer, x + 3, y + h - 11, 0xFF99AABD, false);
    }

    /**
     * The inner plot rectangle in screen pixels; point coordinates are fractions of its width and
     * height.
     */
    public record Bounds(int left, int right, int top, int bottom) {}

    public static void series(GuiGraphicsExtractor graphics, Bounds bounds, List<BazaarChart.Point> points,
            int color, double maximumGap) {
        int width = bounds.right() - bounds.left();
        int height = bounds.bottom() - bounds.top();
        for (int i = 1; i < points.size(); i++) {
            BazaarChart.Point previous = points.get(i - 1);
            BazaarChart.Point next = points.get(i);
            // A pair for which BazaarChart.connects returns false is skipped and leaves a visible
            // gap.
            if (!BazaarChart.connects(previous, next, maximumGap)) continue;
            int x1 = bounds.left() + (int) Math.round(previous.x() * width);
            int y1 = bounds.top() + (int) Math.round(previous.y() * height);
            int x2 = bounds.left() + (int) Math.round(next.x() * width);
            int y2 = bounds.top() + (int) Math.round(next.y() * height);
            // When both ends fall in the same column, one vertical bar is drawn between them.
            if (x1 == x2) {
                graphics.fill(x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1, color);
            } else {
                int lastY = y1;
                for (int x = x1; x <= x2; x++) {
                    int y = y1 + (int) Math.round((double) (x - x1) * (y2 - y1) / (x2 - x1));
                    // Each column is filled from the previous column's y to its own, so steep
                    // segments stay unbroken; for example, y1=10 and y2=20 across two columns fill
                    // 10..10, then 10..15, then 15..20.
                    graphics.fill(x, Math.min(lastY, y), x + 1, Math.max(lastY, y) + 1, color);
                    lastY = y;
                }
            }
        }
        // A second pass plots every point as one pixel, so points cut off from both neighbours by
        // gaps still show.
        for (BazaarChart.Point point : points) {
            int x = bounds.left() + (int) Math.round(point.x() * width);
            int y = bounds.top() + (int) Math.round(point.y() * height);
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    public static Bounds bounds(int x, int y, int w, int h) {
        // Margins: 42 px on the left for value labels, 8 on the right, 17 on top for the title and
        // 32 on the bottom for time labels and the footer; for example, x=0 and w=200 give left 42
        // and right 192.
        return new Bounds(x + 42, x + w - 8, y + 17, y + h - 32);
    }

    public static void points(GuiGraphicsExtractor graphics, Bounds bounds, List<BazaarChart.Point> points,
                              int color) {
        int left = bounds.left(), right = bounds.right(), top = bounds.top(), bottom = bounds.bottom();
        for (BazaarChart.Point point : points) {
            int px = left + (int) Math.round(point.x() * (right - left));
            int py = top + (int) Math.round(point.y() * (bottom - top));
            // Draws each point as a 3×3 square centred on its pixel.
            graphics.fill(px - 1, py - 1, px + 2, py + 2, color);
        }
    }

}
