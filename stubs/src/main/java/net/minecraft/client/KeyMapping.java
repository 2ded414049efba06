// Stand-in for the game's KeyMapping: a binding to a key or mouse button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.*;

public class KeyMapping {
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) { key = type.getOrCreate(code); }

    public boolean matches(KeyEvent event) { return key.type() == InputConstants.Type.KEYSYM && key.value() == event.key(); }

    public boolean matchesMouse(MouseButtonEvent event) { return key.type() == InputConstants.Type.MOUSE && key.value() == event.button(); }

    /** Clicks queue for presses in the world; the host presses keys in screens alone. */
    public boolean consumeClick() { return false; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public record Category(String id) {}
}
