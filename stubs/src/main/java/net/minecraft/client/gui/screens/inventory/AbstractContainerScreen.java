// Stand-in for the game's container screen: slots, and the hovered item's name and lore as tooltip.
package net.minecraft.client.gui.screens.inventory;

import java.util.*;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.component.ItemLore;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private final T menu;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xFF2B2B2B);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            // Slots sit at raw screen coordinates, without the game's panel offset.
            graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0xFF8B8B8B);
            if (mouseX >= slot.x && mouseY >= slot.y && mouseX < slot.x + 16 && mouseY < slot.y + 16) hoveredSlot = slot;
        }
        if (hoveredSlot == null) return;
        List<Component> lines = new ArrayList<>(List.of(hoveredSlot.getItem().getHoverName()));
        ItemLore lore = hoveredSlot.getItem().get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        // Unlike the game, no item tooltip image is passed.
        graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
    }
}
