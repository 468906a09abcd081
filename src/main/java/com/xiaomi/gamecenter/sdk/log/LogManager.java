package com.xiaomi.gamecenter.sdk.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import model.Bootstrap;

/**
 * Keeps the SDK's log file. Lines are appended only after setEnabled(true), which the SDK calls
 * at the end of its initialization.
 */
public class LogManager {
    private static final LogManager instance = new LogManager();
    private File logFile;
    private volatile boolean enabled;

    public static LogManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.logFile = new File(Bootstrap.getDir(context, Bootstrap.LOG), "sdk.log");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    synchronized void append(String tag, String message) {
        if (!this.enabled || this.logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(this.logFile, true)) {
            writer.write(tag + ": " + message + "\n");
        } catch (IOException ignored) {
            // Logging must never break the caller.
        }
    }
}
