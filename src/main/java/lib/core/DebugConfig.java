/*
 * A static volatile flag, false until setDebug writes it; isDebug reads it from any thread.
 */
package lib.core;

/**
 * The process-wide debug switch (logging).
 */
public class DebugConfig {

    private static volatile boolean _debug;

    public static void setDebug(boolean debug) {
        _debug = debug;
    }

    public static boolean isDebug() {
        return _debug;
    }
}
