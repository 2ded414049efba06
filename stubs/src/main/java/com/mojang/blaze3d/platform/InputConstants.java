// Stand-in for the game's InputConstants: key codes, and the key state asked of GLFW.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT, KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;

    public static boolean isKeyDown(Window window, int key) { return GLFW.glfwGetKey(window.handle(), key) == GLFW.GLFW_PRESS; }

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {}
}
