// Stand-in for the game's MouseButtonEvent, in GUI-scaled pixels.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
