/*
 * Appends timestamped, tagged lines to one log file and reads or deletes that file whole. Every
 * method that touches the file locks on the class, so lines written from different threads never
 * interleave and a read or clear never sees half a line. Write errors are swallowed, and a missing
 * or unreadable file reads as an empty string.
 */
package com.ixvelix.reader.core;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log: one file in the app's files dir, each line "time [tag] message". Shown on the debug
 * screens; LoginActivity looks for "[crash]" in it.
 */
public final class AppLogger {
    private AppLogger() {}

    private static File file(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "app.log");
    }

    public static synchronized void log(Context context, String tag, String message) {
        // A new formatter is made on each call, using the device's default time zone and Locale.US
        // digits.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        byte[] line = (time + " [" + tag + "] " + message + "\n").getBytes(StandardCharsets.UTF_8);
        try {
            Files.write(file(context).toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // Logging never breaks the caller.
        }
    }

    public static void logException(Context context, String tag, Throwable throwable) {
        StringWriter trace = new StringWriter();
        // A stack trace spans many lines, so only its first line carries the time and tag; the
        // later lines start with whitespace or "Caused by".
        throwable.printStackTrace(new PrintWriter(trace));
        log(context, tag, trace.toString().trim());
    }

    public static synchronized String read(Context context) {
        try {
            File log = file(context);
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static synchronized void clear(Context context) {
        file(context).delete();
    }
}
