// Stand-in for the game's compound tag: named values and nested tags.
package net.minecraft.nbt;

import java.util.*;

public final class CompoundTag {
    private final HashMap<String, Object> values = new HashMap<>();

    public void putString(String key, String value) { values.put(key, value); }

    public Set<String> keySet() { return values.keySet(); }

    public Optional<CompoundTag> getCompound(String key) { return values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty(); }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public String getStringOr(String key, String fallback) { return values.get(key) instanceof String value ? value : fallback; }

    /**
     * Only an Integer value counts; the game reads any numeric tag as an int.
     */
    public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer value ? value : fallback; }
}
