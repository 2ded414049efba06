/*
 * The product whose history is shown, as the query the history server knows it by.
 */
package com.jalvaren.core;

import java.util.*;

public record BazaarGraphTarget(String query) {
    /** A book's only enchantment, else the item id, else the cleaned name; null when blank. */
    public static BazaarGraphTarget from(String id, String name, Map<String, Integer> enchants) {
        String query = id.isBlank() ? BazaarChart.clean(name) : id;
        if (id.equals("ENCHANTED_BOOK") && enchants.size() == 1) {
            Map.Entry<String, Integer> enchant = enchants.entrySet().iterator().next();
            query = ("ENCHANTMENT_" + enchant.getKey() + "_" + enchant.getValue()).toUpperCase(Locale.ROOT);
        }
        return query.isBlank() ? null : new BazaarGraphTarget(query);
    }
}
