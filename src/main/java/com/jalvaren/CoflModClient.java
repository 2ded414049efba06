/*
 * The mod's start, run by the Fabric loader in the client. It registers the mod's key bindings and
 * joins BazaarCharts to the game: its tick, and on each container screen the graphs key and mouse
 * handlers and the hovered item's chart tooltip.
 */
package com.jalvaren;

import com.jalvaren.gui.bazaar.*;
import com.jalvaren.mixin.AbstractContainerScreenAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.*;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.fabric.api.client.screen.v1.*;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class CoflModClient implements ClientModInitializer {
    public static KeyMapping bestflipsKeyBinding;
    public static KeyMapping uploadItemKeyBinding;
    public static KeyMapping openSettingsKeyBinding;
    /** Bindings that other parts of the mod add; the graphs key gives way to them. */
    public static final List<KeyMapping> additionalKeyBindings = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        KeyMapping.Category category = new KeyMapping.Category("coflmod:main");
        bestflipsKeyBinding = unbound("keybinding.coflmod.bestflips", category);
        uploadItemKeyBinding = unbound("keybinding.coflmod.uploaditem", category);
        openSettingsKeyBinding = unbound("keybinding.coflmod.opensettings", category);
        BazaarCharts.initialize(category);
        ClientTickEvents.END_CLIENT_TICK.register(BazaarCharts::tick);
        TooltipComponentCallback.EVENT.register(data ->
                data instanceof BazaarChartTooltip chart ? new BazaarChartRenderer(chart) : null);
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof AbstractContainerScreen<?> container)) return;
            // An event that a handler used goes no further.
            ScreenKeyboardEvents.allowKeyPress(screen).register((pressed, event) ->
                    !BazaarCharts.handleKey(container, event, hovered(container)));
            ScreenMouseEvents.allowMouseClick(screen).register((clicked, event) ->
                    !BazaarCharts.handleMouse(container, event, hovered(container)));
            ScreenMouseEvents.allowMouseRelease(screen).register((released, event) -> {
                BazaarCharts.releaseMouse(event);
                return true;
            });
            // Set after the screen's own item tooltip, so the chart takes its place.
            ScreenEvents.afterExtract(screen).register((drawn, graphics, mouseX, mouseY, delta) -> {
                BazaarChartTooltip chart = BazaarCharts.chart(hovered(container));
                if (chart != null) graphics.setTooltipForNextFrame(client.font, List.of(), Optional.of(chart), mouseX, mouseY);
            });
        });
    }

    private static KeyMapping unbound(String name, KeyMapping.Category category) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(name, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, category));
    }

    private static ItemStack hovered(AbstractContainerScreen<?> screen) {
        Slot slot = ((AbstractContainerScreenAccessor) screen).getHoveredSlot();
        return slot == null ? ItemStack.EMPTY : slot.getItem();
    }
}
