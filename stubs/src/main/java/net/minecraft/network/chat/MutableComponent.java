// Stand-in for the game's MutableComponent, unstyled; translations from assets/*/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.net.URL;
import java.nio.file.*;
import java.util.*;

public final class MutableComponent implements Component {
    private static final HashMap<String, String> LANGUAGE = new HashMap<>();
    private final String literal, key;
    private final List<Component> siblings = new ArrayList<>();

    static {
        try {
            for (URL assets : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                for (Path lang : Files.list(Path.of(assets.toURI())).map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::exists).toList()) {
                    JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet().forEach(entry -> LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    MutableComponent(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    /**
     * Colour is dropped; the game keeps it.
     */
    public MutableComponent withColor(int color) { return this; }

    @Override
    public MutableComponent copy() { return Component.empty().append(this); }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal != null ? literal : LANGUAGE.getOrDefault(key, key));
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }
}
