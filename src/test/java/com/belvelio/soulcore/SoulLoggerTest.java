/*
 * Checks that each SoulLogger call writes to System.err under the logger name soulcore, captured
 * with SoulcoreStartTest.captureErr. Each level's tag sits between an ANSI colour code and a
 * reset, ahead of the message. raw writes the message with no tag, and error also prints the given
 * exception.
 */
package com.belvelio.soulcore;

import com.belvelio.soulcore.logger.SoulLogger;

import org.junit.jupiter.api.Test;

import static com.belvelio.soulcore.SoulcoreStartTest.captureErr;
import static org.junit.jupiter.api.Assertions.*;

/** Logging. */
class SoulLoggerTest {

    @Test
    void logsThroughSoulcoreWithColoredTagsAndTheGivenException() {
        String log = captureErr(() -> {
            SoulLogger.info("i");
            SoulLogger.warn("w");
            SoulLogger.debug("d");
            SoulLogger.module("Combat", "m");
            SoulLogger.raw("plain");
            SoulLogger.error("e", new IllegalStateException("the cause"));
        });
        assertTrue(log.contains("soulcore - \u001B[32m[INFO] \u001B[0mi"), log);
        assertTrue(log.contains("\u001B[33m[WARN] \u001B[0mw"), log);
        assertTrue(log.contains("\u001B[36m[DEBUG] \u001B[0md"), log);
        assertTrue(log.contains("\u001B[35m[Combat] \u001B[0mm"), log);
        assertTrue(log.contains("soulcore - plain"), log);
        assertTrue(log.contains("\u001B[31m[ERROR] \u001B[0me"), log);
        assertTrue(log.contains("java.lang.IllegalStateException: the cause"), log);
    }
}
