package com.belvelio.soulcore.api;

import com.belvelio.soulcore.config.SoulConfig;
import com.belvelio.soulcore.network.SoulNetwork;
import com.belvelio.soulcore.registry.SoulRegistry;
import com.belvelio.soulcore.util.SoulID;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NbtCompound;
import net.minecraft.server.network.ServerPlayerEntity;
import net.minecraft.server.world.ServerWorld;

import org.jetbrains.annotations.Nullable;

/**
 * SoulCoreAPI — API pública.
 * - Proporciona métodos para registrar tipos, stats y efectos.
 * - Permite enviar paquetes servidor -> cliente.
 * - Permite publicar eventos sencillos.
 * - Incluye DataManager accesible por entidad, almacenado por UUID.
 */
public final class SoulCoreAPI {

    private SoulCoreAPI() {}
    // ----------------------
    // Registros
    // ----------------------
    public static void registerDamageType(SoulID id, SoulRegistry.DamageType type) {
        SoulRegistry.registerDamageType(id, type);
    }

    public static void registerStat(SoulID id, SoulRegistry.Stat stat) {
        SoulRegistry.registerStat(id, stat);
    }

    public static void registerStatusEffect(SoulID id, SoulRegistry.StatusEffect eff) {
        SoulRegistry.registerStatusEffect(id, eff);
    }

    @Nullable
    public static SoulRegistry.DamageType getDamageType(SoulID id) { return SoulRegistry.getDamageType(id); }

    @Nullable
    public static SoulRegistry.Stat getStat(SoulID id) { return SoulRegistry.getStat(id); }

    @Nullable
    public static SoulRegistry.StatusEffect getStatusEffect(SoulID id) { return SoulRegistry.getStatusEffect(id); }

    // ----------------------
    // Config
    // ----------------------
    public static SoulConfig getConfig() { return SoulConfig.get(); }

    /** Server -> send config to a single player (delegates to network) */
    public static void sendConfigToPlayer(ServerPlayerEntity player) {
        SoulNetwork.sendConfigTo(player);
    }

    /** Server -> broadcast config to the world (delegates to network) */
    public static void broadcastConfig(ServerWorld world) {
        SoulNetwork.broadcastConfig(world);
    }

    // ----------------------
    // DataManager (por entidad) con Accessor pluggable
    // ----------------------
    /**
     * Interfaz para que implementadores puedan asociar DataManager a otra
     * estructura sin cambiar la API pública.
     */
    public interface DataManagerAccessor {
        /**
         * Devuelve (y crea si corresponde) el DataManager para la entidad.
         */
        SoulRegistry.DataManager get(Entity entity);
    }

    // Implementación por defecto: ConcurrentHashMap<UUID, DataManager>
    private static final class DefaultAccessor implements DataManagerAccessor {
        /**
         * Concurrent map so managers can be fetched from several threads; computeIfAbsent creates
         * at most one manager per UUID.
         */
        private final Map<UUID, SoulRegistry.DataManager> map = new ConcurrentHashMap<>();

        @Override
        public SoulRegistry.DataManager get(Entity entity) {
            // Null is rejected here so getUuid is never called on it.
            if (entity == null) throw new IllegalArgumentException("entity");
            // Keyed by UUID, so any Entity instance with the same UUID gets the same manager.
            UUID id = entity.getUuid();
            return map.computeIfAbsent(id, k -> new SoulRegistry.DataManager());
        }
    }
    /**
     * Volatile so an accessor swapped in from one thread is seen by every caller. Managers held by
     * the previous accessor are not carried over.
     */
    private static volatile DataManagerAccessor ACCESSOR = new DefaultAccessor();

    public static void setDataManagerAccessor(DataManagerAccessor accessor) {
        // Null is rejected with NullPointerException, so getDataManager never dereferences a null
        // accessor.
        ACCESSOR = Objects.requireNonNull(accessor);
    }

    /**
     * Obtiene el DataManager asociado a una entidad (delegado al accesor).
     */
    public static SoulRegistry.DataManager getDataManager(Entity entity) {
        return ACCESSOR.get(entity);
    }

    // ----------------------
    // Serialization helpers (small wrappers)
    // (SoulRegistry offers concrete implementations)
    // ----------------------
    public static void saveDataManagerToNbt(SoulRegistry.DataManager manager, NbtCompound tag) {
        SoulRegistry.saveDataManagerToTag(manager, tag);
    }

    public static SoulRegistry.DataManager loadDataManagerFromNbt(NbtCompound tag) {
        return SoulRegistry.loadDataManagerFromTag(tag);
    }

    // ----------------------
    // Networking: client requests & server sends (thin wrappers)
    // ----------------------
    public static void requestConfigFromServer() { SoulNetwork.requestConfigFromServer(); }

    /** Enviar actualización de un stat al jugador (servidor → cliente) */
    public static void sendStatUpdate(ServerPlayerEntity player, SoulID statId, double value) {
        SoulNetwork.sendStatUpdate(player, statId, value);
    }

    /** Broadcast update de stat al mundo */
    public static void broadcastStatUpdate(ServerWorld world, SoulID statId, double value) {
        SoulNetwork.broadcastStatUpdate(world, statId, value);
    }

    /** Enviar solicitud para aplicar efecto (servidor → cliente) */
    public static void sendEffectApply(ServerPlayerEntity player, SoulID effectId, int durationTicks, int amplifier) {
        SoulNetwork.sendEffectApply(player, effectId, durationTicks, amplifier);
    }

    /** Broadcast efecto aplicado al mundo */
    public static void broadcastEffectApply(ServerWorld world, SoulID effectId, int durationTicks, int amplifier) {
        SoulNetwork.broadcastEffectApply(world, effectId, durationTicks, amplifier);
    }

    // ----------------------
    // Events - minimal, extensible EventBus
    // ----------------------
    public interface SoulEvent { /* marker */ }

    public interface SoulEventListener<T extends SoulEvent> {
        void onEvent(T event);
    }

    // simple event bus storing listeners per event class

    private static final SimpleEventBus BUS = new SimpleEventBus();

    public static <T extends SoulEvent> void registerListener(Class<T> cls, SoulEventListener<T> listener) {
        BUS.register(cls, listener);
    }

    public static void postEvent(SoulEvent event) { BUS.post(event); }

    private static final class SimpleEventBus {
        private final Map<Class<? extends SoulEvent>, List<SoulEventListener<?>>> listeners = new ConcurrentHashMap<>();

        /**
         * Accepting "? super T" lets one listener written for a supertype be registered under
         * several concrete event classes.
         */
        public <T extends SoulEvent> void register(Class<T> cls, SoulEventListener<? super T> listener) {
            Objects.requireNonNull(cls); Objects.requireNonNull(listener);
            // Each class gets one list, created on first registration. The copy-on-write list
            // lets post iterate it while another thread adds.
            var list = listeners.computeIfAbsent(cls, k -> new CopyOnWriteArrayList<>());
            list.add(listener);
        }

        @SuppressWarnings("unchecked")
        public void post(Object event) {
            // A null event fails instanceof and is silently ignored.
            if (!(event instanceof SoulEvent ev)) return;
            // The runtime class is the lookup key, so a listener registered for a supertype is
            // found only by the scan below.
            Class<? extends SoulEvent> cls = ev.getClass().asSubclass(SoulEvent.class);
            // exact matches first
            var exact = listeners.get(cls);
            // Listeners for the exact class always run before any supertype or interface
            // listeners.
            if (exact != null) {
                for (SoulEventListener<?> l : exact) {
                    // A failing listener is logged and the rest still run. Errors other than
                    // Exception are not caught.
                    try {
                        ((SoulEventListener<SoulEvent>) l).onEvent(ev);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
            // then assignable superclasses
            for (var e : listeners.entrySet()) {
                Class<? extends SoulEvent> key = e.getKey();
                // The exact key was handled above; skipping it keeps those listeners from being
                // called twice.
                if (key == cls) continue;
                // This also matches interfaces the event implements. For example, a listener
                // registered for SoulEvent receives every posted event. Order among these keys
                // follows map iteration and is unspecified.
                if (!key.isAssignableFrom(cls)) continue;
                for (SoulEventListener<?> l : e.getValue()) {
                    try {
                        ((SoulEventListener<SoulEvent>) l).onEvent(ev);
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            }
        }
    }
}
