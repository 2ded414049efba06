/*
 * Connects container screens to Bazaar charts along two paths. chart turns a hovered item's name
 * and lore into a BazaarChartTooltip and caches the result for each stack. handleKey and
 * handleMouse open BazaarHistoryScreen for the hovered item when the graphs binding matches.
 * heldKey and heldButton remember the input that opened the screen until tick sees it released or
 * releaseMouse runs, so a held input opens the screen only once. initialize must run before tick
 * or the handlers, because graphsKey is null until then.
 */
package com.jalvaren.gui.bazaar;

import com.jalvaren.CoflModClient;
import com.jalvaren.config.CoflModConfig;
import com.jalvaren.core.BazaarChart;
import com.jalvaren.core.BazaarGraphTarget;
import com.jalvaren.core.BazaarHistoryClient;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.lwjgl.glfw.GLFW;

public final class BazaarCharts {
    /**
     * Keys are weak, so entries drop out once a stack is collected. Each entry keeps the name and
     * lore it was parsed from, so a stack changed in place is parsed again.
     */
    private static final Map<ItemStack, Cached> CACHE = new WeakHashMap<>();
    private static KeyMapping graphsKey;
    /**
     * Sentinel meaning no key or button is being held.
     */
    private static final int NONE = -1;
    private record Cached(Component name, ItemLore lore, BazaarChartTooltip chart) {}
    private static int heldKey = NONE;
    private static int heldButton = NONE;

    private BazaarCharts() {}

    /** Warms up the history client and registers the shortcut that opens persistent history. */
    public static void initialize(KeyMapping.Category category) {
        BazaarHistoryClient.warmup(FabricLoader.getInstance().getConfigDir());
        // Bound to G by default.
        graphsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "keybinding.coflmod.bazaargraphs", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_G, category));
    }

    /** Prevents a physical hold from firing one click per repeat tick, even after its menu closes. */
    public static void tick(Minecraft client) {
        Window window = client.getWindow();
        if (released(heldKey, heldButton,
                key -> InputConstants.isKeyDown(window, key),
                button -> GLFW.glfwGetMouseButton(window.handle(), button) == GLFW.GLFW_PRESS)) release();
        // Throws away clicks queued for the binding, so presses seen outside these handlers do not
        // pile up and fire later.
        while (graphsKey.consumeClick()) { }
    }

    /** Opens the history screen for the hovered item when the graphs key is pressed. */
    public static boolean handleKey(AbstractContainerScreen<?> screen, KeyEvent event, ItemStack hovered) {
        // The key opens the screen only if none of the mod's other bindings also match the event;
        // the key code is recorded and the button stays NONE.
        return open(screen, hovered, graphsKey.matches(event)
                && !conflicts(key -> key.matches(event)), event.key(), NONE);
    }

    public static boolean handleMouse(AbstractContainerScreen<?> screen, MouseButtonEvent event, ItemStack hovered) {
        return open(screen, hovered, graphsKey.matchesMouse(event)
                && !conflicts(key -> key.matchesMouse(event)), NONE, event.button());
    }

    public static void releaseMouse(MouseButtonEvent event) {
        // Mouse releases clear the held state right away; held keys are cleared only by polling in
        // tick.
        if (graphsKey.matchesMouse(event)) release();
    }

    static boolean released(int key, int button, IntPredicate keyDown, IntPredicate buttonDown) {
        // && binds tighter than ||, so this is true when a recorded key is up or a recorded button
        // is up; with both NONE it is false.
        return key != NONE && !keyDown.test(key) || button != NONE && !buttonDown.test(button);
    }

    private static void release() {
        heldKey = NONE;
        heldButton = NONE;
    }

    private static boolean open(AbstractContainerScreen<?> screen, ItemStack hovered,
                                boolean matches, int key, int button) {
        Minecraft client = Minecraft.getInstance();
        // Declines when the binding does not match, when a text box has focus, when there is no
        // world connection, when the screen's menu is not the player's current one, or when an
        // item is on the cursor.
        if (!matches || screen.getFocused() instanceof EditBox focused && focused.canConsumeInput()
                || client.player == null || client.gameMode == null || client.getConnection() == null
                || client.player.containerMenu != screen.getMenu()
                || !screen.getMenu().getCarried().isEmpty()) {
            return false;
        }
        // While the opening input is still held, the event is consumed so repeats neither reopen
        // the screen nor fall through.
        if (heldKey != NONE || heldButton != NONE) return true;
        // Declines without consuming the event when the hovered item resolves to no target.
        BazaarGraphTarget target = BazaarHistoryClient.resolve(target(hovered));
        if (target == null) return false;
        heldKey = key;
        heldButton = button;
        client.setScreen(new BazaarHistoryScreen(screen, target));
        return true;
    }

    private static boolean conflicts(Predicate<KeyMapping> matches) {
        return matches.test(CoflModClient.bestflipsKeyBinding)
                || matches.test(CoflModClient.uploadItemKeyBinding)
                || matches.test(CoflModClient.openSettingsKeyBinding)
                || CoflModClient.additionalKeyBindings.stream().anyMatch(matches);
    }

    private static BazaarGraphTarget target(ItemStack stack) {
        if (stack.isEmpty()) return null;
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        HashMap<String, Integer> enchants = new HashMap<>();
        String id = "";
        if (custom != null) {
            CompoundTag root = custom.copyTag();
            // Reads attributes from the nested ExtraAttributes tag when it exists, and otherwise
            // from the root tag.
            CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root);
            id = extra.getStringOr("id", "");
            CompoundTag data = extra.getCompoundOrEmpty("enchantments");
            // Maps each enchantment name to its level; a level that cannot be read becomes 0.
            for (String name : data.keySet()) enchants.put(name, data.getIntOr(name, 0));
        }
        // Without custom data, the id stays empty and the enchantment map is empty.
        return BazaarGraphTarget.from(id, stack.getHoverName().getString(), enchants);
    }

    public static BazaarChartTooltip chart(ItemStack stack) {
        Window window = Minecraft.getInstance().getWindow();
        // Returning null shows no chart: when the option is off, the stack is empty, a Shift key
        // is held, or the window is below 180×150 scaled.
        if (!CoflModConfig.get().readableBazaarCharts || stack.isEmpty()
                || InputConstants.isKeyDown(window, InputConstants.KEY_LSHIFT)
                || InputConstants.isKeyDown(window, InputConstants.KEY_RSHIFT)
                || window.getGuiScaledWidth() < 180
                || window.getGuiScaledHeight() < 150) return null;
        Component name = stack.getHoverName();
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return null;
        Cached previous = CACHE.get(stack);
        // A cached result is reused only if both the name and the lore still equal what was
        // parsed.
        if (previous != null && Objects.equals(previous.name(), name) && previous.lore().equals(lore)) {
            return previous.chart();
        }

        // Items that are not charts return before the cache, so they are never stored.
        if (!BazaarChart.isChart(name.getString())) return null;
        BazaarChart model = BazaarChart.parse(name.getString(),
                lore.lines().stream().map(Component::getString).toList());
        String title = BazaarChart.clean(name.getString());
        // A lore that fails to parse is cached as null so it is not parsed again. Buy and Volume
        // are read from the cleaned title.
        BazaarChartTooltip chart = model == null ? null : new BazaarChartTooltip(
                model, title.contains("Buy"), title.contains("Volume"));
        // At 128 entries the whole cache is emptied, which keeps its size bounded.
        if (CACHE.size() >= 128) CACHE.clear();
        CACHE.put(stack, new Cached(name, lore, chart));
        return chart;
    }
}
