// Stand-in for Fabric's screen mouse events.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) { return screen.event(AllowMouseClick.class); }

    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) { return screen.event(AllowMouseRelease.class); }

    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(Screen screen, MouseButtonEvent event);
    }
}
