/*
 * What the history screen last plotted, so a plot is made only when an input changes. The history
 * is compared by identity: each load gives a new one.
 */
package com.jalvaren.gui.bazaar;

import com.jalvaren.core.*;

import java.util.List;

final class BazaarPlotInputs {
    private BazaarHistory history;
    private List<Object> choice;

    /** True, and remembered, when any input differs from the last remembered. */
    boolean change(BazaarHistory history, BazaarHistory.Metric metric, BazaarHistoryClient.Range range,
                   int zoom, boolean compare, int width) {
        List<Object> next = List.of(metric, range, zoom, compare, width);
        if (history == this.history && next.equals(choice)) return false;
        this.history = history;
        choice = next;
        return true;
    }

    void clear() {
        history = null;
        choice = null;
    }
}
