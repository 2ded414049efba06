// Stand-in for the game's screen: widgets, input, a frame, and its Fabric events, new at each init.
package net.minecraft.client.gui.screens;

import java.util.*;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width, height;
    protected Font font;
    private final List<Button> widgets = new ArrayList<>();
    private final Map<Class<?>, Event<?>> events = new HashMap<>();
    private Object focused;

    protected Screen(Component title) {}

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        font = Minecraft.getInstance().font;
        events.clear();
        repositionElements();
        ScreenEvents.AFTER_INIT.invoker().afterInit(Minecraft.getInstance(), this, width, height);
    }

    protected void init() {}

    protected void repositionElements() {
        clearWidgets();
        init();
    }

    protected void clearWidgets() { widgets.clear(); }

    protected <T extends Button> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    @SuppressWarnings("unchecked")
    public <T> Event<T> event(Class<T> type) { return (Event<T>) events.computeIfAbsent(type, Event::new); }

    public Object getFocused() { return focused; }

    public void setFocused(Object focused) { this.focused = focused; }

    /**
     * Draws nothing, where the game's screen paints its background.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractBackground(graphics, mouseX, mouseY, delta);
        widgets.forEach(widget -> widget.extract(graphics, font, mouseX, mouseY));
    }

    /** Presses the active, visible button under the pointer. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any mouse button presses a widget here, while the game's widgets answer only the left
        // button by default and also take focus.
        Button pressed = widgets.stream().filter(widget -> widget.active && widget.visible && widget.isMouseOver(event.x(), event.y())).findFirst().orElse(null);
        if (pressed != null) pressed.onPress();
        return pressed != null;
    }

    public boolean mouseReleased(MouseButtonEvent event) { return false; }

    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }

    public boolean isPauseScreen() { return true; }

    public void onClose() { Minecraft.getInstance().setScreen(null); }
}
