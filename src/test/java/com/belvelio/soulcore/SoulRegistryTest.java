/*
 * Checks the stat, damage-type and status-effect registries keyed by SoulID, plus the DataManager
 * that holds an entity's stat values and timed effects, and its NBT form. The registries are
 * global and refuse a second registration of an id. Each test therefore registers under its own
 * path prefix ("registry/", "entity/", "nbt/"). DataManager takes a stat's default from the
 * registry when no value is set.
 */
package com.belvelio.soulcore;

import com.belvelio.soulcore.api.SoulCoreAPI;
import com.belvelio.soulcore.registry.SoulRegistry;
import com.belvelio.soulcore.registry.SoulRegistry.DataManager;
import com.belvelio.soulcore.util.SoulID;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NbtCompound;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Registries, per-entity data and its NBT. */
class SoulRegistryTest {

    /**
     * Registers the stat as a side effect, so calling this twice with one path throws
     * IllegalStateException.
     */
    private static SoulRegistry.Stat stat(String path, double defaultValue) {
        SoulID id = SoulID.of("test", path);
        SoulRegistry.Stat stat = new SoulRegistry.Stat() {
            public SoulID id() { return id; }
            public String displayName() { return path; }
            public double defaultValue() { return defaultValue; }
        };
        SoulCoreAPI.registerStat(id, stat);
        return stat;
    }

    @Test
    void registriesKeepOneInstancePerId() {
        SoulRegistry.Stat mana = stat("registry/mana", 10);
        assertSame(mana, SoulCoreAPI.getStat(SoulID.of("test:registry/mana")));
        assertTrue(SoulRegistry.getAllStats().contains(mana));
        // The id is the same and only the default differs, and it is still refused.
        assertThrows(IllegalStateException.class, () -> stat("registry/mana", 1));

        SoulID fire = SoulID.of("test:registry/fire");
        SoulRegistry.DamageType type = new SoulRegistry.DamageType() {
            public SoulID id() { return fire; }
            public String displayName() { return "Fire"; }
        };
        SoulCoreAPI.registerDamageType(fire, type);
        assertSame(type, SoulCoreAPI.getDamageType(fire));
        // Even the very same object is refused a second time, because the check is by id.
        assertThrows(IllegalStateException.class, () -> SoulCoreAPI.registerDamageType(fire, type));
        assertTrue(SoulRegistry.getAllDamageTypes().contains(type));

        SoulID burn = SoulID.of("test:registry/burn");
        SoulRegistry.StatusEffect effect = new SoulRegistry.StatusEffect() {
            public SoulID id() { return burn; }
            public String displayName() { return "Burn"; }
        };
        SoulCoreAPI.registerStatusEffect(burn, effect);
        assertSame(effect, SoulCoreAPI.getStatusEffect(burn));
        assertThrows(IllegalStateException.class, () -> SoulCoreAPI.registerStatusEffect(burn, effect));
        assertTrue(SoulRegistry.getAllStatusEffects().contains(effect));

        // Each getter gives null for an unknown id rather than throwing.
        SoulID unknown = SoulID.of("test:registry/unknown");
        assertNull(SoulCoreAPI.getStat(unknown));
        assertNull(SoulCoreAPI.getDamageType(unknown));
        assertNull(SoulCoreAPI.getStatusEffect(unknown));
    }

    @Test
    void oneDataManagerPerEntityUntilAnotherAccessorTakesOver() {
        stat("entity/hp", 20);
        UUID uuid = UUID.randomUUID();
        // Managers are matched by UUID: a new Entity with the same UUID gets the same manager, and
        // another UUID gets a different one.
        DataManager dm = SoulCoreAPI.getDataManager(new Entity(uuid));
        assertSame(dm, SoulCoreAPI.getDataManager(new Entity(uuid)));
        assertNotSame(dm, SoulCoreAPI.getDataManager(new Entity(UUID.randomUUID())));
        // Nothing was set, so both getStat and getAllStatsMap return the registered default 20. An
        // unregistered stat gives 0.
        assertEquals(20, dm.getStat(SoulID.of("test:entity/hp")));
        assertEquals(20, dm.getAllStatsMap().get(SoulID.of("test:entity/hp")));
        assertEquals(0, dm.getStat(SoulID.of("test:entity/unknown")));
        assertThrows(IllegalArgumentException.class, () -> SoulCoreAPI.getDataManager(null));

        DataManager other = new DataManager();
        // The accessor replaces the UUID lookup, so from here every entity maps to other.
        SoulCoreAPI.setDataManagerAccessor(entity -> other);
        assertSame(other, SoulCoreAPI.getDataManager(new Entity(uuid)));
        assertThrows(NullPointerException.class, () -> SoulCoreAPI.setDataManagerAccessor(null));
    }

    @Test
    void effectsReplaceOnlyWhenStrongerOrLongerAndExpire() {
        DataManager dm = new DataManager();
        SoulID burn = SoulID.of("test:effects/burn");
        dm.applyEffect(burn, 100, 2);
        // This effect is weaker and shorter, so it is ignored and the duration stays 100.
        dm.applyEffect(burn, 50, 1);
        assertEquals(100, dm.getActiveEffects().get(burn).duration);
        // This one is longer, so it replaces both fields even though the amplifier drops from 2 to
        // 1.
        dm.applyEffect(burn, 200, 1);
        assertEquals(1, dm.getActiveEffects().get(burn).amplifier);
        assertEquals(200, dm.getActiveEffects().get(burn).duration);
        // This one is stronger, so it replaces both fields although far shorter, giving duration
        // 10 and amplifier 3.
        dm.applyEffect(burn, 10, 3);
        assertEquals(3, dm.getActiveEffects().get(burn).amplifier);

        dm.tick();
        assertEquals(9, dm.getActiveEffects().get(burn).duration);
        // After 9 ticks the duration is 1 and the effect is still active. The 10th tick brings it
        // to 0 and removes it.
        for (int i = 0; i < 8; i++) dm.tick();
        assertTrue(dm.hasEffect(burn));
        dm.tick();
        assertFalse(dm.hasEffect(burn));

        dm.applyEffect(burn, 5, 0);
        // removeEffect ends it at once, before its 5 ticks run out.
        dm.removeEffect(burn);
        assertFalse(dm.hasEffect(burn));
    }

    @Test
    void dataRoundTripsThroughNbt() {
        // The stat is registered with default 7 and never set, yet the loaded manager still reads
        // 7.
        stat("nbt/stamina", 7);
        DataManager dm = new DataManager();
        SoulID mana = SoulID.of("test:nbt/mana");
        SoulID burn = SoulID.of("test:nbt/burn");
        dm.setStat(mana, 42.5);
        dm.applyEffect(burn, 30, 2);
        NbtCompound entity = new NbtCompound();
        SoulCoreAPI.saveDataManagerToNbt(dm, entity);

        DataManager loaded = SoulCoreAPI.loadDataManagerFromNbt(entity);
        assertEquals(42.5, loaded.getStat(mana));
        assertEquals(7, loaded.getStat(SoulID.of("test:nbt/stamina")));
        assertEquals(30, loaded.getActiveEffects().get(burn).duration);
        assertEquals(2, loaded.getActiveEffects().get(burn).amplifier);
    }

    @Test
    void invalidIdsAreSkippedAndMissingDataGivesDefaults() {
        stat("nbt/focus", 3);
        // Builds the layout by hand. The entity's "soul:data" holds "soul:stats", with a double
        // per id string, and "soul:effects", with a compound per id string.
        NbtCompound stats = new NbtCompound();
        // An invalid id key, which is skipped while the valid key beside it still loads.
        stats.putDouble("Bad Id!", 1);
        stats.putDouble("test:nbt/focus", 9);
        NbtCompound effects = new NbtCompound();
        // The key has two colons, so this entry is skipped and no effects load.
        effects.put("a:b:c", new NbtCompound());
        NbtCompound data = new NbtCompound();
        data.put("soul:stats", stats);
        data.put("soul:effects", effects);
        NbtCompound entity = new NbtCompound();
        entity.put("soul:data", data);

        DataManager loaded = SoulCoreAPI.loadDataManagerFromNbt(entity);
        assertEquals(9, loaded.getStat(SoulID.of("test:nbt/focus")));
        assertFalse(loaded.getAllStatsMap().keySet().stream().anyMatch(id -> id.path().contains("bad")));
        assertTrue(loaded.getActiveEffects().isEmpty());

        // An entity compound with no soul data gives a manager on defaults, so focus reads 3.
        assertEquals(3, SoulCoreAPI.loadDataManagerFromNbt(new NbtCompound()).getStat(SoulID.of("test:nbt/focus")));
    }
}
