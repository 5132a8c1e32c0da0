/*
 * Static wrapper around the orhanobut Logger that writes messages to logcat. logToBackend and
 * logError also format the message with String.format and pass it to LogUploader.uploadError. init
 * sets up the Logger tag and output once, guarded by the shared initialized flag, and none of the
 * logging methods call init themselves.
 */
package com.pelledor.carbluetooth.util;

import com.pelledor.carbluetooth.botbackend.LogUploader;

public class AppLogger {

    /**
     * Set once init has configured the Logger, so later init calls do nothing.
     */
    public static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            com.orhanobut.logger.Logger.init("Pelledor")
                    .hideThreadInfo()
                    .methodCount(1)
                    .methodOffset(1)
                    .logLevel(com.orhanobut.logger.LogLevel.FULL);
            initialized = true;
        }
    }

    public static void logToBackend(int level, String format, Object... arguments) {
        com.orhanobut.logger.Logger.e(format, arguments);
        String message = format;
        if (arguments != null) {
            // With a null arguments array the raw format string is uploaded as is.
            message = String.format(format, arguments);
        }
        LogUploader.uploadError(level, message);
    }

    public static void logInfo(String message) {
        com.orhanobut.logger.Logger.e(message);
    }

    public static void logDebug(String format, Object... args) {
        com.orhanobut.logger.Logger.d(format, args);
    }

    public static void logWarning(String format, Object... args) {
        com.orhanobut.logger.Logger.w(format, args);
    }

    public static void logError(String format, Object... args) {
        String message = format;
        if (args != null) {
            message = String.format(format, args);
        }
        // Uploads from this method always use level 1; logToBackend takes the level from its
        // caller.
        LogUploader.uploadError(1, message);
        com.orhanobut.logger.Logger.e(format, args);
    }
}
