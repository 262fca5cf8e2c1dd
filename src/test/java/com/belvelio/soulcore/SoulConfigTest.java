/*
 * Checks SoulConfig's range rules and its JSON file. validate only reports fields outside 0–1000
 * (0–1e6 for baseDamage), in field order. validateAndFix clamps each such field to the nearest
 * bound and reports what it set. load reads the file, clamps it the same way, and keeps the
 * current instance when the file is empty. resetConfig writes "{}" and reloads after each test, so
 * the next test starts from defaults.
 */
package com.belvelio.soulcore;

import com.belvelio.soulcore.config.SoulConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Config rules. */
class SoulConfigTest {
    /**
     * The path is relative, so it is resolved against the working directory; SoulcoreStartTest
     * reads the same file.
     */
    static final Path CONFIG = Path.of("config/soul-core.json");

    /** Puts the defaults back into the file and SoulConfig.get(). */
    static void resetConfig() throws IOException {
        // The folder may not exist on a fresh run, and writeString fails without it.
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "{}");
        SoulConfig.load();
    }

    @AfterEach
    void tearDown() throws IOException {
        resetConfig();
    }

    /**
     * Builds an instance separate from SoulConfig.get(); debugMode keeps its default false, as the
     * toString checks show.
     */
    private static SoulConfig config(double regen, double damage, double stamina) {
        SoulConfig cfg = new SoulConfig();
        cfg.regenSpeed = regen;
        cfg.baseDamage = damage;
        cfg.staminaCostMultiplier = stamina;
        return cfg;
    }

    @Test
    void validateReportsEachOutOfRangeFieldWithoutChangingIt() {
        // The bounds themselves pass: 0, 1e6 and 1000 give no messages.
        assertEquals(List.of(), SoulConfig.validate(config(0, 1_000_000, 1000)));
        SoulConfig low = config(-1, -1, -1);
        assertEquals(List.of("regenSpeed must be >= 0", "baseDamage must be >= 0", "staminaCostMultiplier must be >= 0"),
                SoulConfig.validate(low));
        // validate leaves the value unchanged.
        assertEquals(-1, low.regenSpeed);
        assertEquals(List.of("regenSpeed too large", "baseDamage too large", "staminaCostMultiplier too large"),
                SoulConfig.validate(config(1001, 2e6, 1001)));
    }

    @Test
    void validateAndFixClampsEachField() {
        SoulConfig low = config(-3, -1, -2);
        // The values -3, -1 and -2 all become 0.0, with one message each.
        assertEquals(3, SoulConfig.validateAndFix(low).size());
        assertEquals("SoulConfig{regenSpeed=0.0, baseDamage=0.0, staminaCostMultiplier=0.0, debugMode=false}", low.toString());
        SoulConfig high = config(5000, 2e6, 1001);
        assertEquals(List.of("regenSpeed > 1000 -> set to 1000", "baseDamage > 1e6 -> set to 1e6",
                "staminaCostMultiplier > 1000 -> set to 1000"), SoulConfig.validateAndFix(high));
        assertEquals("SoulConfig{regenSpeed=1000.0, baseDamage=1000000.0, staminaCostMultiplier=1000.0, debugMode=false}", high.toString());
        assertEquals(List.of(), SoulConfig.validateAndFix(config(1, 5, 1)));
    }

    @Test
    void saveAndLoadRoundTripAndLoadClamps() throws IOException {
        // get() is shared. Saving, zeroing and then loading gives back 12, so load takes the
        // file's value over the one in memory.
        SoulConfig.get().baseDamage = 12;
        SoulConfig.get().debugMode = true;
        SoulConfig.save();
        SoulConfig.get().baseDamage = 0;
        SoulConfig.load();
        assertEquals(12, SoulConfig.get().baseDamage);
        assertTrue(SoulConfig.get().debugMode);

        // Fields missing from the file keep their defaults; on load -3 is clamped to 0 and 2e6 to
        // 1e6.
        Files.writeString(CONFIG, "{\"regenSpeed\": -3, \"baseDamage\": 2e6}");
        SoulConfig.load();
        assertEquals(0, SoulConfig.get().regenSpeed);
        assertEquals(1_000_000, SoulConfig.get().baseDamage);

        SoulConfig before = SoulConfig.get();
        // With an empty file, load leaves the same instance in place.
        Files.writeString(CONFIG, "");
        SoulConfig.load();
        assertSame(before, SoulConfig.get());
    }
}
