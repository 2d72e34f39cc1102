/*
 * Wraps android.util.Log with a tag fixed when the Logger is made, so callers keep one Logger per
 * tag. Every message passes through String.valueOf before it is logged.
 */
package logging;

import android.util.Log;

/**
 * The app's one logger: {@code Logger.tag("state").debug(text)}. Each call writes one line to
 * logcat through android.util.Log under the given tag; nothing is kept or sent anywhere else.
 */
public class Logger {

    private final String tag;

    /**
     * Private, so every tag goes through tag(), which turns null into "null".
     */
    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * A null tag is logged as "null"; the message may be null too.
     */
    public static Logger tag(String tag) {
        return new Logger(String.valueOf(tag));
    }

    public void debug(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void info(String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * Same level as debug.
     */
    public void log(String message) {
        Log.d(tag, String.valueOf(message));
    }
}
