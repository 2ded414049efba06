/*
 * Tells whether a history has a hole longer than the range's tolerance at its start, at its end or
 * between two samples.
 */
package com.jalvaren.core;

import java.time.*;

public final class BazaarHistoryRecovery {
    private BazaarHistoryRecovery() {}

    /** A 144th of the range; a day gives 10 minutes. */
    public static Duration gapTolerance(BazaarHistoryClient.Range range) {
        return range.duration.dividedBy(144);
    }

    public static boolean incomplete(BazaarHistory history, BazaarHistoryClient.Range range, Instant end) {
        Instant start = end.minus(range.duration);
        Duration tolerance = gapTolerance(range);
        // The range's start is the first sample's neighbour, and its end the last one's.
        Instant previous = start;
        for (BazaarHistory.Sample sample : history.samples()) {
            if (sample.time().isBefore(start) || sample.time().isAfter(end)) continue;
            if (previous.plus(tolerance).isBefore(sample.time())) return true;
            previous = sample.time();
        }
        return previous.plus(tolerance).isBefore(end);
    }
}
