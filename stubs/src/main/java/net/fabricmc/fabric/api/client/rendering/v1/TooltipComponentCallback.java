// Stand-in for Fabric's tooltip callback: the first listener that draws the data wins.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface TooltipComponentCallback {
    Event<TooltipComponentCallback> EVENT = new Event<>(TooltipComponentCallback.class);

    ClientTooltipComponent getComponent(TooltipComponent data);
}
