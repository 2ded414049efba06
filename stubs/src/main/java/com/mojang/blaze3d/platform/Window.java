// Stand-in for the game's window: a real GLFW window on GLFW's null platform.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {
    private final long handle;
    private final int width, height, scale;

    public Window(int width, int height, int scale) {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW did not start");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, "stand-in", 0, 0);
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public long handle() { return handle; }

    public int getGuiScale() { return scale; }

    /**
     * Rounds down here, where the game's window rounds a leftover fraction up.
     */
    public int getGuiScaledWidth() { return width / scale; }

    public int getGuiScaledHeight() { return height / scale; }
}
