/*
 * Bazaar history of one product: samples sorted by time, and the end that was asked for. plot turns
 * a metric over a span into a BazaarChart, with the counterpart on the same scale when comparing.
 */
package com.jalvaren.core;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Stream;

public record BazaarHistory(List<Sample> samples, Instant requestedEnd) {
    public BazaarHistory {
        samples = samples.stream().sorted(Comparator.comparing(Sample::time)).toList();
    }

    /** NaN where a value is missing. */
    public record Sample(Instant time, double buyPrice, double sellPrice, double buyVolume, double sellVolume,
                         double buyMovingWeek, double sellMovingWeek) {}

    /** In the order of Sample's values: buy and sell pairs, a pair to a column. */
    public enum Metric {
        BUY_PRICE, SELL_PRICE, BUY_VOLUME, SELL_VOLUME, BUY_MOVING_WEEK, SELL_MOVING_WEEK;

        public boolean buy() { return row() == 0; }

        public boolean volume() { return column() > 0; }

        public boolean moving() { return column() == 2; }

        public Metric counterpart() { return values()[ordinal() ^ 1]; }

        public int column() { return ordinal() / 2; }

        public int row() { return ordinal() % 2; }
    }

    /** x is a fraction of the span from..to, in epoch milliseconds. */
    public record Plot(BazaarChart chart, List<BazaarChart.Point> comparison, List<Sample> samples, long from, long to) {
        public Sample nearest(double fraction) {
            double time = from + fraction * (to - from);
            return samples.stream().min(Comparator.comparingDouble(sample -> Math.abs(sample.time().toEpochMilli() - time))).orElseThrow();
        }
    }

    public static double value(Sample sample, Metric metric) {
        return new double[] {sample.buyPrice(), sample.sellPrice(), sample.buyVolume(), sample.sellVolume(),
                sample.buyMovingWeek(), sample.sellMovingWeek()}[metric.ordinal()];
    }

    /** Null when no sample in from..to has a finite value for the metric. */
    public Plot plot(Metric metric, Instant from, Instant to, int ticks, boolean compare, ZoneId zone) {
        List<Sample> shown = within(metric, from, to);
        List<Sample> other = compare ? within(metric.counterpart(), from, to) : List.of();
        if (shown.isEmpty()) return null;
        DoubleSummaryStatistics values = Stream.concat(shown.stream().map(sample -> value(sample, metric)),
                other.stream().map(sample -> value(sample, metric.counterpart()))).mapToDouble(Double::doubleValue).summaryStatistics();
        double max = values.getMax(), min = values.getMin();
        long start = from.toEpochMilli(), end = to.toEpochMilli();
        List<BazaarChart.Label> labels = new ArrayList<>();
        for (int i = 0; i <= 4; i++) labels.add(new BazaarChart.Label(i / 4.0, shortNumber(max - (max - min) * i / 4)));
        DateTimeFormatter format = DateTimeFormatter.ofPattern(end - start > 86_400_000 ? "MMM d HH:mm" : "HH:mm").withZone(zone);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < ticks; i++) times.add(format.format(Instant.ofEpochMilli(start + (end - start) * i / (ticks - 1))));
        return new Plot(new BazaarChart(labels, times, points(shown, metric, start, end, min, max)),
                points(other, metric.counterpart(), start, end, min, max), shown, start, end);
    }

    private List<Sample> within(Metric metric, Instant from, Instant to) {
        return samples.stream().filter(sample -> !sample.time().isBefore(from) && !sample.time().isAfter(to)
                && Double.isFinite(value(sample, metric))).toList();
    }

    private static List<BazaarChart.Point> points(List<Sample> samples, Metric metric, long from, long to, double min, double max) {
        // A flat series sits in the middle.
        return samples.stream().map(sample -> new BazaarChart.Point((double) (sample.time().toEpochMilli() - from) / (to - from),
                max == min ? 0.5 : (max - value(sample, metric)) / (max - min))).toList();
    }

    /** 950, 12.5k, 1.2M. */
    private static String shortNumber(double value) {
        double size = Math.abs(value);
        String text = String.format(Locale.ROOT, "%.1f", size >= 1e6 ? value / 1e6 : size >= 1e3 ? value / 1e3 : value);
        return text.replaceFirst("\\.0$", "") + (size >= 1e6 ? "M" : size >= 1e3 ? "k" : "");
    }
}
