package com.belvelio.soulcore.registry;

import com.belvelio.soulcore.util.SoulID;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.NbtCompound;

import org.jetbrains.annotations.Nullable;

/**
 * SoulRegistry — central registry for custom "soul" data in SoulCore.
 *
 * Purpose:
 *  - Hold identifiers and registered singletons/instances for damage types, stats, and status effects.
 *  - Provide a small, thread-safe lookup API keyed by {@link SoulID}.
 *  - Allow per-entity runtime data to be managed by {@link DataManager}, which serializes to NBT.
 *
 * This class only stores and serializes identifiers, values and timers. Actual gameplay wiring
 * (applying damage, modifiers, effects) should be done in separate handler classes that consult
 * the registry and the DataManager.
 *
 * Registration:
 *  - Register concrete singletons/instances at mod-load time.
 *  - Lookups return those registered instances (so you can compare identity or use them in logic).
 *
 * Per-entity data:
 *  - {@link DataManager} holds a map<SoulID, Double> for stats, and a map of active effects.
 *  - Provide utilities to write/read that manager to an entity's NBT compound.
 */
public class SoulRegistry {

    private SoulRegistry() {}

    // ---------------------- Lightweight descriptor interfaces ----------------------

    /**
     * Descriptor for a custom damage type.
     *
     * Note: we keep the interface minimal — the registry stores instances of implementers.
     * The actual combat logic (applying to entities, resisting armor, etc.) MUST be implemented
     * by separate handlers that inspect registered DamageType instances.
     */
    public interface DamageType {
        SoulID id();

        /**
         * Default, non-localized name for UI/debug. Keep short.
         */
        String displayName();

        /**
         * If true, damage of this type should be considered to bypass armor (informational).
         * Implement appropriately in the combat handler.
         */
        default boolean bypassesArmor() { return false; }
    }

    /**
     * Descriptor for a stat (e.g., HP, Mana, Soul Corruption).
     */
    public interface Stat {
        SoulID id();
        String displayName();
        double defaultValue();
    }

    /**
     * Descriptor for a status effect.
     */
    public interface StatusEffect {
        SoulID id();
        String displayName();
        default boolean isHarmful() { return true; }
    }

    // ---------------------- Backing stores for registered instances ----------------------
    private static final Map<SoulID, DamageType> DAMAGE_TYPES = new ConcurrentHashMap<>();
    /**
     * Concurrent maps, so registration and lookup may run on different threads without extra
     * locking.
     */
    private static final Map<SoulID, Stat> STATS = new ConcurrentHashMap<>();
    private static final Map<SoulID, StatusEffect> EFFECTS = new ConcurrentHashMap<>();

    // ---------------------- Registration API ----------------------

    public static void registerDamageType(SoulID id, DamageType type) {
        Objects.requireNonNull(id); Objects.requireNonNull(type);
        // putIfAbsent is atomic, so if the same id is registered concurrently exactly one call
        // wins and the others throw. A registered instance is never replaced.
        if (DAMAGE_TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalStateException("DamageType already registered: " + id);
        }
    }

    /**
     * Returns null for an id that was never registered. A null id throws NullPointerException
     * because ConcurrentHashMap rejects null keys.
     */
    public static @Nullable DamageType getDamageType(SoulID id) {
        return DAMAGE_TYPES.get(id);
    }

    public static Collection<DamageType> getAllDamageTypes() {
        // This is a read-only view backed by the live map, so later registrations appear in it.
        // Iterating it does not throw if a registration happens at the same time.
        return Collections.unmodifiableCollection(DAMAGE_TYPES.values());
    }

    public static void registerStat(SoulID id, Stat stat) {
        Objects.requireNonNull(id); Objects.requireNonNull(stat);
        if (STATS.putIfAbsent(id, stat) != null) {
            throw new IllegalStateException("Stat already registered: " + id);
        }
    }

    public static @Nullable Stat getStat(SoulID id) {
        return STATS.get(id);
    }

    public static Collection<Stat> getAllStats() {
        return Collections.unmodifiableCollection(STATS.values());
    }

    public static void registerStatusEffect(SoulID id, StatusEffect eff) {
        Objects.requireNonNull(id); Objects.requireNonNull(eff);
        if (EFFECTS.putIfAbsent(id, eff) != null) {
            throw new IllegalStateException("StatusEffect already registered: " + id);
        }
    }

    public static @Nullable StatusEffect getStatusEffect(SoulID id) {
        return EFFECTS.get(id);
    }

    public static Collection<StatusEffect> getAllStatusEffects() {
        return Collections.unmodifiableCollection(EFFECTS.values());
    }

    // ---------------------- Per-entity data manager ----------------------

    /**
     * DataManager
     *
     * Per-entity runtime storage for stat values and transient status effects.
     * This is not serialized by itself — use {@link #writeToNbt(NbtCompound)} and {@link #readFromNbt(NbtCompound)}.
     */
    public static final class DataManager {
        // stat values by SoulID
        private final Map<SoulID, Double> statValues = new HashMap<>();

        // active status effects by SoulID, each with remaining ticks and amplifier
        private final Map<SoulID, ActiveEffect> activeEffects = new HashMap<>();

        // NBT keys
        private static final String NBT_STATS = "soul:stats";
        private static final String NBT_EFFECTS = "soul:effects";

        /**
         * Only stats registered before this constructor runs are seeded. A stat registered later
         * is still answered by getStat through the registry fallback, but it is absent from
         * getAllStatsMap and the written NBT until it is set.
         */
        public DataManager() {
            // fill default stat values from registry (if present)
            for (Stat s : getAllStats()) {
                statValues.put(s.id(), s.defaultValue());
            }
        }

        // -------- Stats --------
        public double getStat(SoulID statId) {
            // A stored value wins. Otherwise this returns the registry default, or 0.0 for an id
            // that was never registered.
            return statValues.getOrDefault(statId, getStatDefault(statId));
        }

        /**
         * Any id is accepted, registered or not, and writeToNbt will then write it.
         */
        public void setStat(SoulID statId, double value) {
            statValues.put(statId, value);
        }

        private double getStatDefault(SoulID statId) {
            Stat s = SoulRegistry.getStat(statId);
            return s != null ? s.defaultValue() : 0.0D;
        }

        // -------- Effects (timers in ticks) --------
        public void applyEffect(SoulID effectId, int durationTicks, int amplifier) {
            // non-stacking: replace the existing effect when the new one is stronger or lasts longer
            ActiveEffect existing = activeEffects.get(effectId);
            // The effect is replaced when either field grows, so a weaker but longer effect
            // overrides a stronger one. For example, with amplifier 2 for 100 ticks active,
            // applying amplifier 1 for 200 ticks leaves amplifier 1 for 200 ticks. A new effect
            // equal or lower in both fields keeps the old timer, which is not refreshed.
            if (existing == null || existing.amplifier < amplifier || existing.duration < durationTicks) {
                activeEffects.put(effectId, new ActiveEffect(effectId, durationTicks, amplifier));
            }
        }

        public boolean hasEffect(SoulID effectId) {
            return activeEffects.containsKey(effectId);
        }

        public void removeEffect(SoulID effectId) {
            activeEffects.remove(effectId);
        }

        /**
         * Tick expiration (call once per tick from your tick hook).
         * Decrement durations and remove when they reach 0.
         */
        public void tick() {
            // Removal goes through the iterator so the map can shrink mid-loop without
            // ConcurrentModificationException.
            Iterator<Map.Entry<SoulID, ActiveEffect>> it = activeEffects.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<SoulID, ActiveEffect> e = it.next();
                ActiveEffect a = e.getValue();
                // The decrement comes before the check, so an effect applied with N ticks is
                // removed during the Nth call. An effect with 0 or a negative duration, such as
                // one loaded from NBT, is removed on the first call.
                a.duration--;
                if (a.duration <= 0) {
                    it.remove();
                }
            }
        }

        // -------- Serialization --------
        public void writeToNbt(NbtCompound tag) {
            // stats
            NbtCompound statsTag = new NbtCompound();
            // Every stored stat is written, including seeded defaults. Keys are "namespace:path"
            // strings that SoulID.of parses back.
            for (Map.Entry<SoulID, Double> e : statValues.entrySet()) {
                statsTag.putDouble(e.getKey().toString(), e.getValue());
            }
            tag.put(NBT_STATS, statsTag);

            // effects
            NbtCompound effectsTag = new NbtCompound();
            // Each effect becomes a sub-compound holding duration and amplifier. The id is kept
            // only in the key.
            for (Map.Entry<SoulID, ActiveEffect> e : activeEffects.entrySet()) {
                NbtCompound eff = new NbtCompound();
                eff.putInt("duration", e.getValue().duration);
                eff.putInt("amplifier", e.getValue().amplifier);
                effectsTag.put(e.getKey().toString(), eff);
            }
            tag.put(NBT_EFFECTS, effectsTag);
        }

        /**
         * This merges into the current maps instead of clearing them. Entries absent from the tag
         * keep their values, and present ones overwrite.
         */
        public void readFromNbt(NbtCompound tag) {
            // stats
            if (tag.contains(NBT_STATS)) {
                NbtCompound statsTag = tag.getCompound(NBT_STATS);
                for (String key : statsTag.getKeys()) {
                    try {
                        // The key is split at its first ':'. A key that fails normalization or
                        // validation throws, and only that entry is skipped. Saved stats that are
                        // no longer registered still load.
                        SoulID id = SoulID.of(key);
                        double val = statsTag.getDouble(key);
                        statValues.put(id, val);
                    } catch (Exception ignored) { /* invalid id - skip */ }
                }
            }

            // effects
            if (tag.contains(NBT_EFFECTS)) {
                NbtCompound effectsTag = tag.getCompound(NBT_EFFECTS);
                for (String key : effectsTag.getKeys()) {
                    try {
                        SoulID id = SoulID.of(key);
                        NbtCompound eff = effectsTag.getCompound(key);
                        int duration = eff.getInt("duration");
                        int amp = eff.getInt("amplifier");
                        // Loaded effects replace existing ones unconditionally, unlike
                        // applyEffect.
                        activeEffects.put(id, new ActiveEffect(id, duration, amp));
                    } catch (Exception ignored) { /* skip invalid entries */ }
                }
            }
        }

        // -------- Utility / debug --------
        public Map<SoulID, Double> getAllStatsMap() {
            // This is a read-only view backed by the live map.
            return Collections.unmodifiableMap(statValues);
        }

        public Map<SoulID, ActiveEffect> getActiveEffects() {
            // The map is read-only, but its values are the live ActiveEffect objects. Writing
            // their public fields changes what tick() and writeToNbt see.
            return Collections.unmodifiableMap(activeEffects);
        }

        // internal representation of a running effect
        public static final class ActiveEffect {
            public final SoulID id;
            public int duration;   // ticks remaining
            public int amplifier;  // arbitrary amplifier/level

            public ActiveEffect(SoulID id, int duration, int amplifier) {
                this.id = id;
                this.duration = duration;
                this.amplifier = amplifier;
            }
        }
    }

    // ---------------------- NBT helpers for entities ----------------------

    /**
     * Write a DataManager into an entity's NBT compound under "soul:data".
     * Use this in your entity NBT save hooks.
     */
    public static void saveDataManagerToTag(DataManager manager, NbtCompound entityTag) {
        NbtCompound soul = new NbtCompound();
        manager.writeToNbt(soul);
        // This replaces any existing "soul:data" entry in the entity tag.
        entityTag.put("soul:data", soul);
    }

    /**
     * Read a DataManager from an entity NBT compound. Creates a new manager if missing.
     */
    public static DataManager loadDataManagerFromTag(NbtCompound entityTag) {
        // The manager starts from registry defaults so that stats missing from the save still have
        // values. Saved data is then laid over them.
        DataManager dm = new DataManager();
        if (entityTag.contains("soul:data")) {
            dm.readFromNbt(entityTag.getCompound("soul:data"));
        }
        return dm;
    }
}
