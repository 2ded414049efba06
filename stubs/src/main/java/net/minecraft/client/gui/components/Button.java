// Stand-in for the game's button: a labelled box that a click presses; its tooltip is not shown.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.*;
import net.minecraft.network.chat.Component;

public class Button {
    public boolean active = true, visible = true;
    private final OnPress onPress;
    private Component message;
    private int x, y, width, height;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(new Button(message, onPress)); }

    public void setMessage(Component message) { this.message = message; }

    /**
     * Ignored here; the game shows this tooltip when the button is hovered.
     */
    public void setTooltip(Tooltip tooltip) {}

    public boolean isMouseOver(double mouseX, double mouseY) { return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height; }

    public void onPress() { onPress.onPress(this); }

    public void extract(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (!visible) return;
        graphics.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        graphics.text(font, message, x + (width - font.width(message.getString())) / 2, y + 6, active ? -1 : 0xFFA0A0A0, true);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public record Builder(Button button) {
        public Builder bounds(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            button.width = width;
            button.height = height;
            return this;
        }

        /**
         * Dropped, as in setTooltip.
         */
        public Builder tooltip(Tooltip tooltip) { return this; }

        public Button build() { return button; }
    }
}
