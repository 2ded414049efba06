// Stand-in for the game's tooltip data.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {}
