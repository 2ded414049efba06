/*
 * Tests the mod end to end through HostExample's client, with one history server and one client
 * kept in static fields that start sets once for all tests. Tooltip data that the game asks to
 * render is collected in SHOWN for the chart test. The screen tests read the history screen's
 * private fields with HostExample.field and wait on loads with settle. BazaarHistoryClient's cache
 * and failure flags are static too, so they carry over from test to test.
 */
package com.jalvaren.gui.bazaar;

import static org.junit.jupiter.api.Assertions.*;

import com.jalvaren.core.*;
import com.jalvaren.core.BazaarHistoryClient.Range;
import example.HostExample;
import historyserver.HistoryServer;

import java.nio.file.*;
import java.time.*;
import java.util.*;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.*;

import org.junit.jupiter.api.*;

class GameTest {
    static final KeyEvent G = new KeyEvent('G', 0, 0);
    static final List<Object> SHOWN = new ArrayList<>();
    static HistoryServer server;
    static Minecraft client;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(Path.of("history.json"), HostExample.history(Instant.now()));
        server = new HistoryServer(Path.of("history.json"), 0);
        // It is registered before the mod starts and returns null, so it renders nothing itself.
        TooltipComponentCallback.EVENT.register(data -> {
            SHOWN.add(data);
            return null;
        });
        client = HostExample.start("{\"bazaarHistoryUrl\": \"http://localhost:" + server.port() + "\"}");
    }

    /** A tick between presses sees the keys up. */
    static boolean pressG(String id) {
        HostExample.open(client, HostExample.product(id));
        // The frame over the first slot makes the product the hovered item for the press.
        client.extractFrame(48, 48);
        client.tick();
        return client.keyPress(G);
    }

    @Test
    void hoveredChartItemShowsItsChart() {
        HostExample.open(client, HostExample.chart());
        client.extractFrame(48, 48);
        BazaarChart chart = ((BazaarChartTooltip) SHOWN.getLast()).chart();
        // Only the three of the five axis rows that have text before ┤ become labels, at y 0, 0.5
        // and 1.
        assertEquals(List.of(new BazaarChart.Label(0, "12.6k"), new BazaarChart.Label(0.5, "12.3k"), new BazaarChart.Label(1, "12.0k")), chart.labels());
        assertEquals(List.of("08:00", "12:00", "16:00", "20:00"), chart.times());
        // Rows are trimmed, so columns count over the widest row.
        assertEquals(List.of(new BazaarChart.Point(13 / 19.0, 0), new BazaarChart.Point(17 / 19.0, 0)), chart.points().subList(0, 2));
    }

    @Test
    void plotPutsTheHighestValueOnTopOverTheSpan() {
        // The samples, 950 at 0 s and 1.2M at 60 s over a 120 s span, get x 0 and 0.5, with the
        // maximum at y 0. Labels step down by (1,200,000 − 950) / 4 = 299,762.5, so 900,237.5
        // reads 900.2k. A null requestedEnd is accepted because plot never reads it.
        BazaarHistory history = new BazaarHistory(List.of(new BazaarHistory.Sample(Instant.EPOCH, 950, 1, 1, 1, 1, 1),
                new BazaarHistory.Sample(Instant.EPOCH.plusSeconds(60), 1.2e6, 1, 1, 1, 1, 1)), null);
        BazaarHistory.Plot plot = history.plot(BazaarHistory.Metric.BUY_PRICE, Instant.EPOCH, Instant.EPOCH.plusSeconds(120), 2, false, ZoneOffset.UTC);
        assertEquals(List.of(new BazaarChart.Point(0, 1), new BazaarChart.Point(0.5, 0)), plot.chart().points());
        assertEquals(List.of("1.2M", "900.2k", "600.5k", "300.7k", "950"), plot.chart().labels().stream().map(BazaarChart.Label::text).toList());
    }

    @Test
    void graphsKeyOpensTheHoveredItemsHistoryOncePerPressUnlessAnItemIsCarried() throws Exception {
        assertFalse(pressG("ENCHANTED_DIAMOND"));
        assertEquals(new BazaarGraphTarget("ENCHANTED_DIAMOND"), HostExample.field(client.screen, "target"));
        client.screen.onClose();
        assertFalse(client.keyPress(G));
        assertInstanceOf(HostExample.Container.class, client.screen);
        // The tick lets the next press count as a new one, so the carried item is the only
        // difference from the first press.
        client.tick();
        ((HostExample.Container) client.screen).getMenu().setCarried(HostExample.chart());
        assertTrue(client.keyPress(G));
    }

    @Test
    void historyScreenPlotsTheRangeChosen() throws Exception {
        pressG("ENCHANTED_GOLD");
        assertEquals("plotted", HostExample.settle(client));
        client.mouseClick(new MouseButtonEvent(100, 40, 0));
        assertEquals("plotted", HostExample.settle(client));
        BazaarHistory.Plot week = (BazaarHistory.Plot) HostExample.field(client.screen, "plot");
        assertEquals(Range.WEEK.duration.toMillis(), week.to() - week.from());
    }

    @Test
    void loadedHistoryIsReadBackAfterARestart() {
        BazaarGraphTarget gold = new BazaarGraphTarget("ENCHANTED_GOLD");
        BazaarHistory hour = BazaarHistoryClient.load(gold, Range.HOUR).join();
        // The hour window holds the samples aged 0 to 3600 s in 20 s steps, 181 of them; the delta
        // of 1 allows for where the server cuts the window's edges.
        assertEquals(180, hour.samples().size(), 1);
        // warmup clears the memory cache and reads the saved files back, so equality here shows
        // that the file keeps every value.
        BazaarHistoryClient.warmup(FabricLoader.getInstance().getConfigDir()).join();
        assertEquals(hour, BazaarHistoryClient.cached(gold, Range.HOUR));
    }

    @Test
    void failedLoadsShowAnErrorOrTheStaleHistoryOrAreRetriedOnce() throws Exception {
        pressG("NOPE");
        // history.json holds no NOPE product.
        assertEquals("Could not load the history.", HostExample.settle(client));
        pressG("ENCHANTED_DIAMOND");
        HostExample.settle(client);
        int port = server.port();
        // The port is kept so that a server started later answers at the same address.
        server.stop();
        pressG("ENCHANTED_DIAMOND");
        assertEquals("plotted", HostExample.settle(client));
        // With the server down, the diamond history loaded earlier is still plotted, while the
        // screen marks the refresh as failed and shows its retry button.
        assertTrue((Boolean) HostExample.field(client.screen, "refreshFailed") && ((Button) HostExample.field(client.screen, "retryButton")).visible);
        // With nothing cached for 30d, the refused load is tried once more two seconds later.
        client.mouseClick(new MouseButtonEvent(130, 40, 0));
        while (!BazaarHistoryClient.refreshFailed(new BazaarGraphTarget("ENCHANTED_DIAMOND"), Range.MONTH)) Thread.sleep(10);
        server = new HistoryServer(Path.of("history.json"), port);
        assertEquals("plotted", HostExample.settle(client));
    }
}
