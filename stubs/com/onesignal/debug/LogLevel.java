// Stand-in for com.onesignal:OneSignal 5's com.onesignal.debug.LogLevel.
package com.onesignal.debug;

public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
