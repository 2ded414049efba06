// Stand-in for the game's client: its window, screen, task queue, tick, input and frames.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.*;
import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {
    private static Minecraft instance;
    private final Window window;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final Font font = new Font();
    public Screen screen;
    public LocalPlayer player;
    /** The game's mode and connection, of which only the presence is asked. */
    public Object gameMode, connection;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public Object getConnection() { return connection; }

    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Unlike the game, the old screen gets no removal call, and null is kept as it is.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The input methods return whether the screen's events let the input through. */
    public boolean keyPress(KeyEvent event) { return ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event); }

    public boolean mouseClick(MouseButtonEvent event) {
        boolean allowed = ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event);
        // The double-click flag is always false here, where the game sets it for a quick second
        // click.
        if (allowed) screen.mouseClicked(event, false);
        return allowed;
    }

    public boolean mouseRelease(MouseButtonEvent event) {
        boolean allowed = ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, event);
        if (allowed) screen.mouseReleased(event);
        return allowed;
    }

    public BufferedImage extractFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window);
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, mouseX, mouseY, 0);
        return graphics.finish();
    }
}
