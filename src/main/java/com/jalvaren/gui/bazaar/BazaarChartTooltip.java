/*
 * Tooltip data for a Bazaar chart; BazaarChartRenderer draws it. buy picks the line colour and
 * volume the axis title.
 */
package com.jalvaren.gui.bazaar;

import com.jalvaren.core.BazaarChart;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record BazaarChartTooltip(BazaarChart chart, boolean buy, boolean volume) implements TooltipComponent {}
