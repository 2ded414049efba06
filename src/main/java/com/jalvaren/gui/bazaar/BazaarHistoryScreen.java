/*
 * A non-pausing full-screen viewer that loads Bazaar history for one target and time range through
 * BazaarHistoryClient. It shows any cached history at once and replaces it when the load
 * completes. It draws the selected metric through BazaarChartRenderer, with a hover readout and an
 * optional comparison series. Every change of range, metric or zoom rebuilds the widgets via
 * repositionElements, so each button's disabled state follows the current choice. Each request is
 * tagged with revision, and a response is dropped if a newer request was made or the screen is no
 * longer shown. plotted decides whether the plot must be recomputed.
 */
package com.jalvaren.gui.bazaar;

import com.jalvaren.core.BazaarGraphTarget;
import com.jalvaren.core.BazaarHistory;
import com.jalvaren.core.BazaarHistoryClient;
import com.jalvaren.core.BazaarHistoryRecovery;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.lwjgl.glfw.GLFW;

/** Non-pausing viewer for persistent Bazaar history. */
public final class BazaarHistoryScreen extends Screen {
    private final AbstractContainerScreen<?> parent;
    private final BazaarGraphTarget target;
    private final ZoneId zone = ZoneId.systemDefault();
    /**
     * Includes the zone name, because sample times are shown in the system zone.
     */
    private final DateTimeFormatter preciseTime = DateTimeFormatter.ofPattern("MMM d HH:mm:ss z").withZone(zone);
    private BazaarHistoryClient.Range range = BazaarHistoryClient.Range.DAY;
    private BazaarHistory.Metric metric = BazaarHistory.Metric.BUY_PRICE;
    private BazaarHistory history;
    private BazaarHistory.Plot plot;
    private final BazaarPlotInputs plotted = new BazaarPlotInputs();
    private Component status = message("loading");
    /**
     * Raised by every load and by onClose; a callback acts only if its captured value still equals
     * this.
     */
    private int revision;
    /**
     * Always one of 1, 2, 4 or 8; each step doubles or halves the visible span.
     */
    private int zoom = 1;
    /**
     * init runs again on every rebuild and resize, so only the first call starts a load and later
     * calls just refresh the plot.
     */
    private boolean started;
    private boolean compare;
    private boolean refreshFailed;
    private boolean incomplete;
    private Button retryButton;

    public BazaarHistoryScreen(AbstractContainerScreen<?> parent, BazaarGraphTarget target) {
        super(Component.literal(target.query()));
        this.parent = parent;
        this.target = target;
    }

    private static Component message(String key) {
        return Component.translatable("screen.coflmod.history." + key);
    }

    private static Component metricName(BazaarHistory.Metric metric) {
        return message(metric.name().toLowerCase(Locale.ROOT));
    }

    @Override
    protected void init() {
        int x = 16;
        for (BazaarHistoryClient.Range span : BazaarHistoryClient.Range.values()) {
            // Choosing a range resets zoom to 1 and starts a new load.
            Button button = addRenderableWidget(Button.builder(message(span.name().toLowerCase(Locale.ROOT)), selected -> {
                range = span;
                zoom = 1;
                load();
                repositionElements();
            }).bounds(x, 31, 32, 20).build());
            // The current choice is shown disabled.
            button.active = span != range;
            x += 36;
        }

        addRenderableWidget(Button.builder(message(compare ? "compare_on" : "compare"), compareButton -> {
            compare = !compare;
            compareButton.setMessage(message(compare ? "compare_on" : "compare"));
            updatePlot();
        }).bounds(width - 146, 31, 70, 20).build());
        // Cycles 1 → 2 → 4 → 8 → 1.
        addRenderableWidget(Button.builder(Component.literal("Zoom ×" + zoom),
                clicked -> changeZoom(zoom == 8 ? 1 : zoom * 2))
                .bounds(width - 72, 31, 56, 20).tooltip(Tooltip.create(message("zoom_help"))).build());

        // Three equal columns with 4 px gutters; for example, width 400 gives columnWidth 120 and
        // columns at x 16, 140 and 264.
        int columnWidth = (width - 40) / 3;
        for (BazaarHistory.Metric choice : BazaarHistory.Metric.values()) {
            Button button = addRenderableWidget(Button.builder(metricName(choice), selected -> {
                metric = choice;
                updatePlot();
                repositionElements();
            }).bounds(16 + choice.column() * (columnWidth + 4), 55 + choice.row() * 23, columnWidth, 20).build());
            button.active = choice != metric;
            if (choice.moving()) button.setTooltip(Tooltip.create(message("moving_help")));
        }

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), clicked -> onClose())
                .bounds(width - 76, height - 27, 60, 20).build());
        retryButton = addRenderableWidget(Button.builder(message("retry"), clicked -> load())
                .bounds(width - 142, height - 27, 60, 20).build());
        // The rebuild creates a new retry button, so its visibility is restored from
        // refreshFailed.
        retryButton.visible = refreshFailed;

        if (!started) {
            started = true;
            load();
        } else {
            updatePlot();
        }
    }

    @Override
    protected void repositionElements() {
        clearWidgets();
        init();
    }

    private void changeZoom(int value) {
        zoom = value;
        updatePlot();
        repositionElements();
    }

    private void updatePlot() {
        // Clears plotted as well, so the next history with samples is plotted even if the other
        // inputs did not change.
        if (history == null || history.samples().isEmpty()) {
            plot = null;
            plotted.clear();
            return;
        }
        // When plotted.change returns false, the existing plot is kept. Width is one of the
        // inputs, so a resize recomputes the plot.
        if (!plotted.change(history, metric, range, zoom, compare, width)) return;
        Instant end = history.requestedEnd() == null ? Instant.now() : history.requestedEnd();
        // The visible span is the range divided by zoom and ends at end; a 24-hour range at zoom
        // 4, for example, shows the last 6 hours.
        long milliseconds = range.duration.toMillis() / zoom;
        // Keep labels horizontally separated; spans over a day get wider labels.
        int tickWidth = milliseconds > 86_400_000 ? 85 : 50;
        // Fits as many ticks as the width allows, between 2 and 7; width 200 with 50-px ticks
        // gives 118/50+1 = 3.
        int ticks = Math.clamp((width - 82) / tickWidth + 1, 2, 7);
        plot = history.plot(metric, end.minusMillis(milliseconds), end, ticks, compare, zone);
        incomplete = BazaarHistoryRecovery.incomplete(history, range, end);
    }

    private void load() {
        // A new revision makes callbacks from earlier requests no-ops.
        int request = ++revision;
        // Shows cached history straight away, with status "loading", while the fresh load runs.
        history = BazaarHistoryClient.cached(target, range);
        updatePlot();
        status = message("loading");
        refreshFailed = false;
        if (retryButton != null) retryButton.visible = false;
        request(request, range, false);
    }

    private void request(int request, BazaarHistoryClient.Range requestedRange, boolean retry) {
        BazaarHistoryClient.load(target, requestedRange).whenComplete((result, error) ->
                Minecraft.getInstance().execute(() -> {
                    if (request != revision || Minecraft.getInstance().screen != this) return;
                    if (error != null) {
                        // One automatic retry after 2 seconds is made only on a first failure,
                        // when the cached data for this range is stale and the error is retryable;
                        // passing retry=true blocks any further automatic retries.
                        if (!retry && BazaarHistoryClient.stale(target, requestedRange)
                                && BazaarHistoryClient.retryable(error)) {
                            CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() ->
                                    Minecraft.getInstance().execute(() -> {
                                        // Checked again after the delay, because the user may have
                                        // changed the range or left the screen meanwhile.
                                        if (request == revision
                                                && Minecraft.getInstance().screen == this) {
                                            request(request, requestedRange, true);
                                        }
                                    }));
                            return;
                        }
                        status = message("error");
                        refreshFailed = BazaarHistoryClient.refreshFailed(target, requestedRange);
                        retryButton.visible = refreshFailed;
                    } else {
                        history = result;
                        updatePlot();
                        // The status is drawn only when plot is null: "empty" if nothing came
                        // back, otherwise "empty_metric" when samples exist but no plot was built.
                        status = message(result.samples().isEmpty() ? "empty" : "empty_metric");
                    }
                }));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xF0101724);
        graphics.text(font, font.plainSubstrByWidth(target.query(), width - 32), 16, 14, 0xFFFFFFFF, false);
        if (plot == null) {
            graphics.text(font, status, 16, 115, 0xFFCDD6E5, false);
            return;
        }

        int x = 16;
        int y = 103;
        int w = width - 32;
        // The chart spans from y 103 to 34 px above the bottom, the same band that mouseClicked
        // and mouseScrolled treat as the chart.
        int h = height - 137;
        MutableComponent source = Component.empty().append(message(metric.moving()
                ? "moving_source" : "source"));
        if (incomplete) source.append(" | ").append(message("incomplete")
                .copy().withColor(0xFFCC66));
        // Converts the gap tolerance into a fraction of the plotted span to match the points'
        // fractional x; for example, 10 minutes over 24 hours is about 0.0069.
        double maximumGap = (double) BazaarHistoryRecovery.gapTolerance(range).toMillis()
                / (plot.to() - plot.from());
        BazaarChartRenderer.draw(font, x, y, w, h, graphics,
                new BazaarChartTooltip(plot.chart(), metric.buy(), metric.volume()), source,
                maximumGap);
        BazaarChartRenderer.Bounds bounds = BazaarChartRenderer.bounds(x, y, w, h);
        // The comparison series uses the same bounds and gap limit, in the colour the renderer
        // does not use for this metric.
        if (compare) BazaarChartRenderer.series(graphics, bounds, plot.comparison(),
                metric.buy() ? 0xFFD99CFF : 0xFF54DCFF, maximumGap);
        if (compare) {
            graphics.text(font, message("legend_buy"), width - 92, y + 3, 0xFF54DCFF, false);
            graphics.text(font, message("legend_sell"), width - 52, y + 3, 0xFFD99CFF, false);
        }
        if (mouseX >= bounds.left() && mouseX <= bounds.right()
                && mouseY >= bounds.top() && mouseY <= bounds.bottom()) {
            // The cursor position is turned into a fraction of the width, and the marker is drawn
            // at the nearest sample's own time, not at the cursor.
            double fraction = (double) (mouseX - bounds.left()) / (bounds.right() - bounds.left());
            BazaarHistory.Sample sample = plot.nearest(fraction);
            int at = bounds.left() + (int) Math.round((double) (sample.time().toEpochMilli() - plot.from())
                    / (plot.to() - plot.from()) * (bounds.right() - bounds.left()));
            graphics.verticalLine(at, bounds.top(), bounds.bottom(), 0xFF99AABD);
            ArrayList<Component> lines = new ArrayList<>();
            lines.add(Component.literal(preciseTime.format(sample.time())));
            lines.add(valueLine(sample, metric));
            if (compare) lines.add(valueLine(sample, metric.counterpart()));
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
        ZonedDateTime start = Instant.ofEpochMilli(plot.from()).atZone(zone);
        ZonedDateTime end = Instant.ofEpochMilli(plot.to()).atZone(zone);
        // This formatter has no zone, so it prints each ZonedDateTime in its own zone, which is
        // the system zone here.
        DateTimeFormatter date = DateTimeFormatter.ofPattern("MMM d HH:mm");
        String period = date.format(start) + " – " + date.format(end) + " "
                + end.getZone().getDisplayName(TextStyle.SHORT, Locale.getDefault());
        // A failed refresh replaces the period line with the stale warning, cut to a narrower
        // width so it stays clear of the retry and done buttons.
        if (refreshFailed) {
            graphics.text(font, font.plainSubstrByWidth(message("stale").getString(), width - 166),
                    16, height - 21, 0xFFFFCC66, false);
        } else {
            graphics.text(font, font.plainSubstrByWidth(period, width - 100),
                    16, height - 21, 0xFF99AABD, false);
        }
    }

    private Component valueLine(BazaarHistory.Sample sample, BazaarHistory.Metric choice) {
        NumberFormat number = NumberFormat.getNumberInstance();
        // Volumes are shown as whole numbers and prices with up to two decimals.
        number.setMaximumFractionDigits(choice.volume() ? 0 : 2);
        double value = BazaarHistory.value(sample, choice);
        return Component.literal(metricName(choice).getString() + ": "
                + (Double.isFinite(value) ? number.format(value) : "—"))
                .withColor(choice.buy() ? 0x54DCFF : 0xD99CFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A right click inside the chart band steps zoom the same way as the zoom button.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && event.y() >= 103 && event.y() < height - 34) {
            changeZoom(zoom == 8 ? 1 : zoom * 2);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Passes releases on so a mouse button bound to graphs is cleared even while this screen
        // is open.
        BazaarCharts.releaseMouse(event);
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (y >= 103 && y < height - 34 && vertical != 0) {
            // Scrolling up doubles and scrolling down halves, clamped to 1..8; for example, 1/2 =
            // 0 clamps back to 1, and the long product stops doubling at 8.
            changeZoom(Math.clamp(vertical > 0 ? zoom * 2L : zoom / 2, 1, 8));
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Invalidates any callbacks still pending for this screen.
        revision++;
        Minecraft client = Minecraft.getInstance();
        // Returns to the container screen only if its menu is still the player's open menu;
        // otherwise no screen is shown.
        client.setScreen(client.player != null && client.player.containerMenu == parent.getMenu()
                ? parent : null);
    }
}
