// Stand-in for the game's drawn tooltip part.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.*;

public interface ClientTooltipComponent {
    int getWidth(Font font);

    int getHeight(Font font);

    void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics);
}
