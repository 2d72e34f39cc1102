// Stand-in for com.onesignal:OneSignal 5's IDebugManager (an interface there; a class here, as only
// OneSignal.getDebug() makes one).
package com.onesignal.debug;

/**
 * The levels are only stored; no log output or alert follows from them.
 */
public class IDebugManager {
    private LogLevel logLevel = LogLevel.WARN;
    private LogLevel alertLevel = LogLevel.NONE;

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public LogLevel getAlertLevel() {
        return alertLevel;
    }

    public void setAlertLevel(LogLevel level) {
        alertLevel = level;
    }
}
