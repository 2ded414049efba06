/*
 * A Bazaar chart in fractions of its plot, y 0 at the top. parse reads one drawn in a lore: rows
 * holding ┤ or │, a label before and • points after it, then a └ line and a line of times.
 */
package com.jalvaren.core;

import java.util.*;
import java.util.stream.IntStream;

public record BazaarChart(List<Label> labels, List<String> times, List<Point> points) {
    public record Label(double y, String text) {}

    public record Point(double x, double y) {}

    /** Drops § formatting codes and trims. */
    public static String clean(String text) {
        return text.replaceAll("§.", "").trim();
    }

    public static boolean isChart(String name) {
        return clean(name).endsWith(" Chart");
    }

    public static boolean connects(Point a, Point b, double maximumGap) {
        return b.x() - a.x() <= maximumGap;
    }

    /** Null when there are fewer than two rows or no point. */
    public static BazaarChart parse(String name, List<String> lore) {
        List<String> lines = lore.stream().map(BazaarChart::clean).toList();
        List<String> rows = lines.stream().filter(line -> axis(line) >= 0).toList();
        if (!isChart(name) || rows.size() < 2) return null;
        // x is a column of the widest row, as the rows are trimmed.
        int columns = rows.stream().mapToInt(row -> row.length() - axis(row) - 1).max().orElse(0);
        List<Label> labels = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            String row = rows.get(r);
            int axis = axis(row);
            double y = (double) r / (rows.size() - 1);
            if (!row.substring(0, axis).isBlank()) labels.add(new Label(y, row.substring(0, axis).trim()));
            for (int c = axis + 1; c < row.length(); c++) {
                if (row.charAt(c) == '•') points.add(new Point((double) (c - axis - 1) / Math.max(1, columns - 1), y));
            }
        }
        int corner = IntStream.range(0, lines.size()).filter(i -> lines.get(i).contains("└")).findFirst().orElse(lines.size());
        List<String> times = corner + 1 < lines.size() ? Arrays.asList(lines.get(corner + 1).split("\\s+")) : List.of();
        return points.isEmpty() ? null : new BazaarChart(labels, times, points);
    }

    private static int axis(String line) {
        int tick = line.indexOf('┤');
        return tick >= 0 ? tick : line.indexOf('│');
    }
}
