/*
 * Static log calls taking a tag and message; both bodies are empty.
 */
package com.lantetix.utils;

public class Logger {

    public static void logError(String TAG, String message) {
    }

    public static void logInfo(String TAG, String message) {
    }
}
