/*
 * Loads Bazaar history from the history server. Each history loaded is kept in memory and in a file
 * under the config folder with its fetch time, so it shows at once, also after a restart.
 */
package com.jalvaren.core;

import com.google.gson.*;
import com.jalvaren.config.CoflModConfig;

import java.io.*;
import java.net.URI;
import java.net.http.*;
import java.nio.file.*;
import java.time.*;
import java.util.Locale;
import java.util.concurrent.*;
import java.util.stream.Stream;

/**
 * Histories are keyed by query and range, held in CACHE and mirrored to one file per key in the
 * folder that warmup sets. warmup must run before load, because load writes into that folder.
 * FAILED records for each key whether the last load ended in error.
 */
public final class BazaarHistoryClient {
    /**
     * BazaarHistoryRecovery gives each range a 144th of its length as tolerance: 25 s for an hour,
     * 10 min for a day, 70 min for a week and 5 h for a month.
     */
    public enum Range {
        HOUR(Duration.ofHours(1)), DAY(Duration.ofDays(1)), WEEK(Duration.ofDays(7)), MONTH(Duration.ofDays(30));

        public final Duration duration;

        Range(Duration duration) { this.duration = duration; }
    }

    /** The server's names of a sample's values, in Sample's order. */
    private static final String[] VALUES = {"buyPrice", "sellPrice", "buyVolume", "sellVolume", "buyMovingWeek", "sellMovingWeek"};
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ConcurrentHashMap<String, Saved> CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Boolean> FAILED = new ConcurrentHashMap<>();
    /**
     * It is set by warmup on the caller's thread and read inside load's completion, which may run
     * on another thread.
     */
    private static volatile Path folder;

    private record Saved(BazaarHistory history, Instant fetched) {}

    /** A non-200 answer. */
    private static final class StatusException extends IOException {
        private final int status;

        private StatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private BazaarHistoryClient() {}

    /**
     * The same string names the saved file, for example ENCHANTED_GOLD-HOUR.json.
     */
    private static String key(BazaarGraphTarget target, Range range) {
        return target.query() + "-" + range;
    }

    /** Reads the saved histories into the memory cache in the background. */
    public static CompletableFuture<Void> warmup(Path configDir) {
        folder = configDir.resolve("coflmod/bazaar-history");
        // The old cache is dropped before the read starts, so until the read ends only loads made
        // in the meantime are in memory.
        CACHE.clear();
        return CompletableFuture.runAsync(() -> {
            if (!Files.isDirectory(folder)) return;
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : files.toList()) {
                    // Each file needs key, end, fetched and samples; a malformed file fails the
                    // returned future and leaves the files after it unread.
                    JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    // A load that ended first is newer than the file.
                    CACHE.putIfAbsent(saved.get("key").getAsString(), saved(saved));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public static BazaarHistory cached(BazaarGraphTarget target, Range range) {
        Saved saved = CACHE.get(key(target, range));
        return saved == null ? null : saved.history();
    }

    public static CompletableFuture<BazaarHistory> load(BazaarGraphTarget target, Range range) {
        String key = key(target, range);
        // The end is fixed before the request and saved as requestedEnd, so the window asked for
        // does not shift with the answer's delay.
        Instant end = Instant.now();
        // resolve leaves the query in letters, digits and _.
        URI uri = URI.create(CoflModConfig.get().bazaarHistoryUrl + "/api/bazaar/" + target.query() + "/history?start="
                + end.minus(range.duration) + "&end=" + end);
        return HTTP.sendAsync(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            // The status travels inside a CompletionException so that retryable can unwrap it.
            if (response.statusCode() != 200) throw new CompletionException(new StatusException(response.statusCode()));
            JsonObject file = new JsonObject();
            file.addProperty("key", key);
            file.addProperty("end", end.toString());
            file.addProperty("fetched", Instant.now().toString());
            // The body must be a JSON array of sample objects, each with an ISO-8601 time.
            file.add("samples", JsonParser.parseString(response.body()));
            // The history is built from the same object that is written, so reading the file back
            // after a restart gives an equal history.
            Saved saved = saved(file);
            CACHE.put(key, saved);
            try {
                Files.createDirectories(folder);
                // A failed write fails the returned future even though CACHE already holds the new
                // history.
                Files.writeString(folder.resolve(key + ".json"), file.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return saved.history();
        }).whenComplete((history, error) -> FAILED.put(key, error != null));
    }

    private static Saved saved(JsonObject file) {
        return new Saved(new BazaarHistory(file.getAsJsonArray("samples").asList().stream().map(element -> {
            JsonObject sample = element.getAsJsonObject();
            double[] values = new double[VALUES.length];
            // A missing value becomes NaN, which plot leaves out of the series.
            for (int i = 0; i < values.length; i++) values[i] = sample.has(VALUES[i]) ? sample.get(VALUES[i]).getAsDouble() : Double.NaN;
            return new BazaarHistory.Sample(Instant.parse(sample.get("time").getAsString()), values[0], values[1], values[2], values[3], values[4], values[5]);
        }).toList(), Instant.parse(file.get("end").getAsString())), Instant.parse(file.get("fetched").getAsString()));
    }

    public static boolean stale(BazaarGraphTarget target, Range range) {
        Saved saved = CACHE.get(key(target, range));
        // For example, a day history fetched more than 10 minutes ago is stale, and so is any key
        // never cached.
        return saved == null || saved.fetched().isBefore(Instant.now().minus(BazaarHistoryRecovery.gapTolerance(range)));
    }

    /** A failure with no answer, or an answer of 429 or 5xx. */
    public static boolean retryable(Throwable error) {
        // Errors from the returned future can arrive wrapped in a CompletionException, so the
        // cause is examined instead.
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        // A 404 or any other status below 500, except 429, is final.
        if (cause instanceof StatusException answer) return answer.status == 429 || answer.status >= 500;
        // Any other IOException, such as a refused connection, is a failure with no answer.
        return cause instanceof IOException;
    }

    public static boolean refreshFailed(BazaarGraphTarget target, Range range) {
        return FAILED.getOrDefault(key(target, range), false);
    }

    /** The query in the server's id form; null when nothing is left. */
    public static BazaarGraphTarget resolve(BazaarGraphTarget target) {
        if (target == null || target.query().matches("[A-Z0-9_]+")) return target;
        // For example, "Enchanted Gold" becomes ENCHANTED_GOLD and "Jacob's Ticket" becomes
        // JACOBS_TICKET.
        String query = target.query().trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("[^A-Z0-9_]", "");
        return query.isEmpty() ? null : new BazaarGraphTarget(query);
    }
}
