/*
 * The mod's settings, read once from coflmod.json in the config folder; defaults when it is absent.
 */
package com.jalvaren.config;

import com.google.gson.Gson;

import java.io.*;
import java.nio.file.*;

import net.fabricmc.loader.api.FabricLoader;

public final class CoflModConfig {
    private static CoflModConfig instance;
    public boolean readableBazaarCharts = true;
    /** The history server's base address. */
    public String bazaarHistoryUrl = "http://localhost:8080";

    public static synchronized CoflModConfig get() {
        if (instance == null) {
            Path file = FabricLoader.getInstance().getConfigDir().resolve("coflmod.json");
            try {
                instance = Files.exists(file) ? new Gson().fromJson(Files.readString(file), CoflModConfig.class) : new CoflModConfig();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }
}
