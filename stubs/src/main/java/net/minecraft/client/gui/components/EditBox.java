// Stand-in for the game's text box: only whether it takes typed keys.
package net.minecraft.client.gui.components;

public class EditBox {
    public boolean visible = true, editable = true;

    public boolean canConsumeInput() { return visible && editable; }
}
