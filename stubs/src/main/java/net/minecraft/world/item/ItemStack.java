// Stand-in for the game's item stack: a name and data components; equal only to itself.
package net.minecraft.world.item;

import java.util.*;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Component.empty());
    private final Component name;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Component name) { this.name = name; }

    /**
     * Only EMPTY itself is empty; the game also counts air and zero counts.
     */
    public boolean isEmpty() { return this == EMPTY; }

    public Component getHoverName() { return name; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }
}
