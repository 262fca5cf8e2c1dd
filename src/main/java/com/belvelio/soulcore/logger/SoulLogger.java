/*
 * Static helpers that write to one SLF4J logger named "soulcore". Each helper except raw puts a
 * bracketed tag in front of the message, colors only that tag with an ANSI escape, and resets the
 * color before the message text. raw logs the message unchanged at info level.
 */
package com.belvelio.soulcore.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoulLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger("soulcore");

    // ====== ANSI COLORS ======
    private static final String RESET = "\u001B[0m";
    private static final String RED = "\u001B[31m";
    private static final String GREEN = "\u001B[32m";
    private static final String YELLOW = "\u001B[33m";
    private static final String BLUE = "\u001B[34m";
    private static final String PURPLE = "\u001B[35m";
    private static final String CYAN = "\u001B[36m";

    // ====== NORMAL LOG ======
    public static void info(String message) {
        LOGGER.info(GREEN + "[INFO] " + RESET + message);
    }

    public static void warn(String message) {
        LOGGER.warn(YELLOW + "[WARN] " + RESET + message);
    }

    public static void error(String message, Exception e) {
        LOGGER.error(RED + "[ERROR] " + RESET + message, e);
    }

    // ====== DEBUG LOG ======
    public static void debug(String message) {
        LOGGER.debug(CYAN + "[DEBUG] " + RESET + message);
    }

    // ====== Custom Module Log ======
    public static void module(String moduleName, String message) {
        // The caller's module name becomes the purple tag and the line is logged at info level;
        // string concatenation turns a null name into the text null.
        LOGGER.info(PURPLE + "[" + moduleName + "] " + RESET + message);
    }

    // ====== CLEAN LOG (no colors) ======
    public static void raw(String message) {
        LOGGER.info(message);
    }

}
