/*
 * Checks how SoulID parses, normalises and interns ids, and which strings it rejects. Also checks
 * how ids move along their slash-separated path and how they convert to Minecraft's Identifier,
 * NBT and JSON. Equal ids come back as the same instance, so assertSame is the check throughout.
 */
package com.belvelio.soulcore;

import com.belvelio.soulcore.util.SoulID;

import java.util.Optional;

import net.minecraft.nbt.NbtCompound;
import net.minecraft.util.Identifier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** SoulID. */
class SoulIDTest {

    @Test
    void parsesNormalizesAndInterns() {
        // Outer spaces and spaces beside the colon are dropped, letters are lowercased and a
        // backslash becomes a slash, giving soul:core/ember_lash.
        SoulID id = SoulID.of(" Soul : Core\\Ember_Lash ");
        assertSame(SoulID.of("soul:core/ember_lash"), id);
        assertSame(id, SoulID.of("core/ember_lash"));
        assertSame(id, SoulID.id("core/ember_lash"));
        assertEquals("myaddon:a/b", SoulID.id("MyAddon", "a/b").toString());
        // The empty namespace becomes soul and the tab inside the path is dropped.
        assertEquals("soul:ab", SoulID.of(":a\tb").toString());
        // selfTest relies on Java assert statements, so this fails unless assertions are enabled.
        assertTrue(SoulID.class.desiredAssertionStatus(), "selfTest checks nothing without -ea");
        SoulID.selfTest();
    }

    @Test
    void rejectsInvalidIds() {
        // These strings are refused: two colons, a path that starts or ends with a slash, an empty
        // segment, a non-ASCII letter, a space inside the namespace, and an empty path. tryOf
        // gives empty for each of them instead of throwing.
        for (String bad : new String[] {"a:b:c", "soul:/x", "soul:x/", "soul:a//b", "soul:é", "bad ns:x", "soul:"}) {
            assertThrows(IllegalArgumentException.class, () -> SoulID.of(bad), bad);
            assertEquals(Optional.empty(), SoulID.tryOf(bad), bad);
        }
        assertEquals(Optional.empty(), SoulID.tryOf("ns", "a b"));
        assertEquals(Optional.empty(), SoulID.fromJsonString(null));
    }

    @Test
    void walksTheHierarchy() {
        SoulID base = SoulID.of("soul:core/test");
        assertEquals("soul:core/test/sub", base.child("Sub").toString());
        // child rejects a backslash, where of would turn it into a slash.
        assertThrows(IllegalArgumentException.class, () -> base.child("a\\b"));
        assertEquals("soul:core", base.parent().orElseThrow().toString());
        assertEquals(Optional.empty(), SoulID.of("soul:core").parent());
        // The id counts as a folder, so "./x" appends to core/test, and three ".." steps end at
        // the top, giving soul:b. ".." from the one-segment "a" throws.
        assertEquals("soul:b", base.resolve("../../../b").toString());
        assertEquals("soul:core/test/x", base.resolve("./x").toString());
        assertThrows(IllegalArgumentException.class, () -> SoulID.of("a").resolve(".."));
        assertEquals("addon:core/test", base.withNamespace("addon").toString());
        assertTrue(base.withNamespace(" ").isDefaultNamespace());
    }

    @Test
    void convertsToMinecraftNbtAndJson() {
        SoulID id = SoulID.of("addon:stats/mana");
        Identifier mc = id.toMc();
        assertEquals("addon", mc.getNamespace());
        assertEquals("stats/mana", mc.getPath());
        assertSame(id, SoulID.fromMc(mc));
        // Identifier accepts "Bad NS" here, but fromMc applies SoulID's rules and throws.
        assertThrows(IllegalArgumentException.class, () -> SoulID.fromMc(new Identifier("Bad NS", "x")));

        NbtCompound nbt = new NbtCompound();
        // A missing key gives null, and so does an invalid id under NBT_KEY, instead of an
        // exception.
        assertNull(SoulID.readFromNbt(nbt));
        id.writeToNbt(nbt);
        assertSame(id, SoulID.readFromNbt(nbt));
        nbt.putString(SoulID.NBT_KEY, "a:b:c");
        assertNull(SoulID.readFromNbt(nbt));

        assertSame(id, SoulID.fromJsonString(id.toJsonString()).orElseThrow());
    }
}
