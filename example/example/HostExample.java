/*
 * Plays the game's part for the example and the tests: the history server stand-in with a month of
 * two products, the settings, the client stand-in, the mod's start, and a container screen. It saves
 * PNG frames in its working directory, the game folder, and prints the history screen's status.
 */
package example;

import com.google.gson.*;
import com.jalvaren.CoflModClient;
import com.jalvaren.mixin.AbstractContainerScreenAccessor;
import com.mojang.blaze3d.platform.Window;
import historyserver.HistoryServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Instant;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.*;

/**
 * main and GameTest share these static helpers: start writes the settings and brings up the client
 * and the mod, open fills a container screen with items, and settle and field read the history
 * screen's private fields by reflection.
 */
public final class HostExample {
    /** Mixin gives the game's container screen the accessor. */
    public static final class Container extends AbstractContainerScreen<AbstractContainerMenu> implements AbstractContainerScreenAccessor {
        public Container(AbstractContainerMenu menu) {
            super(menu, Component.literal("Chest"));
        }

        /**
         * Because this class implements the accessor itself, the cast in CoflModClient.hovered
         * succeeds on it; the method returns the inherited protected hoveredSlot.
         */
        @Override
        public Slot getHoveredSlot() {
            return hoveredSlot;
        }
    }

    /**
     * The server is given port 0, and the settings use the port read back through server.port(),
     * so the mod's address matches the running server.
     */
    public static void main(String[] args) throws Exception {
        Files.writeString(Path.of("history.json"), history(Instant.now()));
        HistoryServer server = new HistoryServer(Path.of("history.json"), 0);
        Minecraft client = start("{\"bazaarHistoryUrl\": \"http://localhost:" + server.port() + "\"}");
        open(client, product("ENCHANTED_DIAMOND"), chart());
        // 68, 48 lies inside the second slot, which open put at x 60, y 40, so this frame is taken
        // over the chart item.
        ImageIO.write(client.extractFrame(68, 48), "png", new File("1-chart-tooltip.png"));
        // This frame is drawn over the first slot, so the diamond is the hovered item when G is
        // pressed; the image is not kept.
        client.extractFrame(48, 48);
        client.keyPress(new KeyEvent('G', 0, 0));
        frame(client, "2-history-day.png");
        // A click at 100, 40 on the history screen switches to the week range; GameTest checks
        // this by the plotted span.
        client.mouseClick(new MouseButtonEvent(100, 40, 0));
        frame(client, "3-history-week.png");
        client.mouseClick(new MouseButtonEvent(320, 40, 0));
        frame(client, "4-history-week-compare.png");
        server.stop();
    }

    /**
     * settle runs first, so the picture is taken only once the load has ended or about 500 ticks
     * have passed.
     */
    private static void frame(Minecraft client, String file) throws Exception {
        System.out.println(file + ": " + settle(client));
        ImageIO.write(client.extractFrame(200, 150), "png", new File(file));
    }

    /** The client with a player in a world, and the mod started with these settings. */
    public static Minecraft start(String settings) throws Exception {
        // CoflModConfig.get reads this file only on its first call and keeps the result, so a
        // second start in the same run keeps the first settings.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/coflmod.json"), settings);
        Minecraft client = new Minecraft(new Window(854, 480, 2));
        client.player = new LocalPlayer();
        client.gameMode = client.connection = new Object();
        new CoflModClient().onInitializeClient();
        return client;
    }

    /** Opens a container with the items in slots at x 40, 60, ... and y 40. */
    public static void open(Minecraft client, ItemStack... items) {
        client.player.containerMenu = new AbstractContainerMenu();
        // Item i sits at x 40 + 20·i, so a third item would land at x 80.
        for (int i = 0; i < items.length; i++) client.player.containerMenu.slots.add(new Slot(items[i], 40 + 20 * i, 40));
        client.setScreen(new Container(client.player.containerMenu));
    }

    /**
     * The id goes into custom data under "id", and the name is the same text;
     * BazaarGraphTarget.from prefers the id whenever it is not blank.
     */
    public static ItemStack product(String id) {
        CompoundTag data = new CompoundTag();
        data.putString("id", id);
        ItemStack stack = new ItemStack(Component.literal(id));
        stack.set(DataComponents.CUSTOM_DATA, new CustomData(data));
        return stack;
    }

    /**
     * Once cleaned, five lines hold ┤ or │, giving rows at y 0, 0.25, 0.5, 0.75 and 1; the three
     * with a number before the axis become labels, and the line after └ gives the four times.
     */
    public static ItemStack chart() {
        ItemStack stack = new ItemStack(Component.literal("§aBuy Price Chart"));
        stack.set(DataComponents.LORE, new ItemLore(Stream.of("§7Last 24 hours", "§f  12.6k ┤             •   •",
                "§f        │      •   •    •   •", "§f  12.3k ┤   • •  •", "§f        │ •", "§f  12.0k ┤•",
                "§8        └──────────────────────", "§7   08:00   12:00   16:00   20:00").<Component>map(Component::literal).toList()));
        return stack;
    }

    /** Ticks until the history screen's load has ended; returns what the screen shows. */
    public static String settle(Minecraft client) throws Exception {
        String loading = Component.translatable("screen.coflmod.history.loading").getString();
        // The loop stops on the first tick where the status differs from the loading text, or
        // after 500 ticks with a 20 ms sleep each.
        for (int i = 0; i < 500 && ((Component) field(client.screen, "status")).getString().equals(loading); i++) {
            client.tick();
            Thread.sleep(20);
        }
        // A plot counts as success whatever the status says; field throws when the current
        // screen's own class does not declare status and plot.
        return field(client.screen, "plot") != null ? "plotted" : ((Component) field(client.screen, "status")).getString();
    }

    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Two products over the month before now: every 20 s for two hours, then every 5 min, but for a 12-hour gap. */
    public static String history(Instant now) {
        JsonObject products = new JsonObject();
        for (String id : new String[] {"ENCHANTED_DIAMOND", "ENCHANTED_GOLD"}) {
            JsonArray samples = new JsonArray();
            for (long age = 0; age < 30 * 86_400; age += age < 7_200 ? 20 : 300) {
                // hours counts from the epoch, so the wave follows each sample's own instant and
                // has the same shape for both products.
                double hours = (now.getEpochSecond() - age) / 3600.0, wave = Math.sin(hours / 9) + Math.sin(hours * 1.7) / 3;
                // The scale is the id's length times 700: ENCHANTED_DIAMOND's 17 letters give
                // 11,900, and wave, at most 4/3 in size, moves this by under 5.4 %.
                double buy = id.length() * 700 * (1 + 0.04 * wave);
                JsonObject sample = new JsonObject();
                sample.addProperty("time", now.minusSeconds(age).toString());
                sample.addProperty("buyPrice", buy);
                sample.addProperty("sellPrice", buy * 0.96);
                sample.addProperty("buyVolume", 40_000 + 15_000 * Math.sin(hours / 5));
                sample.addProperty("sellVolume", 52_000 + 9_000 * wave);
                sample.addProperty("buyMovingWeek", 2_400_000 + 300_000 * Math.sin(hours / 40));
                sample.addProperty("sellMovingWeek", 2_900_000 + 250_000 * Math.cos(hours / 40));
                if (age < 96 * 3600 || age > 108 * 3600) samples.add(sample);
            }
            products.add(id, samples);
        }
        return products.toString();
    }
}
