package com.belvelio.soulcore.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * EventBus: flexible, lightweight event bus.
 * - Register listeners for Event subclasses
 * - Optional priorities and "ignoreCancelled" semantics
 * Register strategy: by Class<T> exact type; posting also reaches listeners of superclasses
 */
public class EventBus {
    // singleton
    private static final EventBus INSTANCE = new EventBus();
    /**
     * Registration.unregister goes through this shared instance, so handles only work for
     * listeners registered here.
     */
    public static EventBus get() { return INSTANCE; }

    // mapping: event class -> list of listeners sorted by priority
    private final Map<Class<? extends Event>, List<RegisteredListener<? extends Event>>> listeners = new ConcurrentHashMap<>();

    private EventBus() {}

    /** Priority levels for listeners (higher value = earlier to run) */
    public enum Priority {
        /**
         * Higher order runs first, so MONITOR listeners run before HIGHEST within one event class.
         */
        MONITOR(5), HIGHEST(4), HIGH(3), NORMAL(2), LOW(1), LOWEST(0);
        final int order;
        Priority(int order){this.order = order;}
    }

    /** Registration handle so the caller can unregister. */
    public static final class Registration {
        private final Class<? extends Event> type;
        private final RegisteredListener<? extends Event> registered;
        /**
         * Only this handle flips the flag, so a second unregister() call does nothing.
         */
        private boolean active = true;

        private Registration(Class<? extends Event> type, RegisteredListener<? extends Event> registered) {
            this.type = type;
            this.registered = registered;
        }

        /** Unregister this listener from the bus */
        public void unregister() {
            if (!active) return;
            EventBus.get().unregister(this);
            active = false;
        }
    }

    /** Listener interface (functional) */
    @FunctionalInterface
    public interface EventListener<T extends Event> extends Consumer<T> {
        @Override void accept(T event);
    }

    /** registered entry */
    private static final class RegisteredListener<T extends Event> {
        final Class<T> type;
        final EventListener<T> listener;
        final Priority priority;
        final boolean ignoreCancelled;

        RegisteredListener(Class<T> type, EventListener<T> listener, Priority priority, boolean ignoreCancelled) {
            this.type = type;
            this.listener = listener;
            this.priority = priority;
            this.ignoreCancelled = ignoreCancelled;
        }

        public int priorityOrder() { return priority.order; }
    }

    // -------------------- Public API --------------------

    /**
     * Register a listener for a specific event class.
     * @param type event class
     * @param listener listener
     * @param priority priority
     * @param ignoreCancelled whether the listener will receive cancelled events
     * @param <T> event subtype
     * @return Registration handle
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> Registration register(Class<T> type, EventListener<T> listener, Priority priority, boolean ignoreCancelled) {
        RegisteredListener<T> rl = new RegisteredListener<>(type, listener, priority, ignoreCancelled);
        // One list per exact class; registering for a subclass never adds to a superclass's list.
        List<RegisteredListener<? extends Event>> list = listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
        list.add(rl);
        // sort by priority (highest first)
        list.sort(Comparator.<RegisteredListener<? extends Event>>comparingInt(r -> r.priorityOrder()).reversed());
        return new Registration(type, rl);
    }

    /** Convenience: register with the given priority and do not ignore cancelled events */
    public <T extends Event> Registration register(Class<T> type, EventListener<T> listener, Priority priority) {
        return register(type, listener, priority, false);
    }

    /** Convenience: register with NORMAL priority */
    public <T extends Event> Registration register(Class<T> type, EventListener<T> listener) {
        return register(type, listener, Priority.NORMAL, false);
    }

    /** Unregister a previously registered listener using its Registration handle */
    public synchronized void unregister(Registration reg) {
        List<RegisteredListener<? extends Event>> list = listeners.get(reg.type);
        if (list != null) {
            // Removal matches this entry object, not the listener, so one listener registered
            // twice needs two unregisters. An emptied list is dropped from the map; register and
            // unregister are synchronized so a listener added meanwhile is not dropped with it.
            list.remove(reg.registered);
            if (list.isEmpty()) listeners.remove(reg.type);
        }
    }

    /**
     * Post an event to the bus.
     * Dispatches to listeners for the event's exact class first, then to listeners registered
     * for its superclasses and their interfaces.
     *
     * @param event the event instance
     * @param <T> event subtype
     * @return the same event (for convenience)
     */
    @SuppressWarnings("unchecked")
    public <T extends Event> T post(T event) {
        // Dispatch follows the event's runtime class, not T.
        Class<?> type = event.getClass();

        // Determine a walk of type hierarchy: we check both the exact type and superclass types
        // but first, exact type list
        List<Class<?>> hierarchy = flattenHierarchy(type);

        // Every listener of the exact class runs before any superclass listener, whatever the
        // priorities; priority orders listeners only within one class.
        for (Class<?> clz : hierarchy) {
            List<RegisteredListener<? extends Event>> list = listeners.get(clz);
            if (list == null) continue;

            for (RegisteredListener<?> rl : list) {
                // check cancellation
                if (event instanceof CancellableEvent cev) {
                    // Re-read before each listener, so a listener that cancels stops every later
                    // listener, including superclass ones, unless it has ignoreCancelled true or
                    // is MONITOR.
                    boolean cancelled = cev.isCancelled();
                    boolean ignore = rl.ignoreCancelled;
                    if (cancelled && !ignore && rl.priority != Priority.MONITOR) {
                        // skip non-ignoring listeners when cancelled, but still let MONITOR see it
                        continue;
                    }
                }

                // A throwing listener is only printed; later listeners still run and post itself
                // does not throw.
                try {
                    @SuppressWarnings("unchecked")
                    EventListener<T> l = (EventListener<T>) rl.listener;
                    // The cast holds because rl was registered under a class in the event's own
                    // hierarchy.
                    l.accept((T) event);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return event;
    }

    /** flatten the class hierarchy (class, superclass..., interfaces) */
    private List<Class<?>> flattenHierarchy(Class<?> type) {
        List<Class<?>> out = new ArrayList<>();
        Class<?> cur = type;
        while (cur != null && cur != Object.class) {
            out.add(cur);
            // add interfaces
            for (Class<?> i : cur.getInterfaces()) out.add(i);
            cur = cur.getSuperclass();
        }
        return out;
    }

    // -------------------- Marker interfaces & base event --------------------

    /** Base marker for events so we can avoid registering on unrelated types */
    public static abstract class Event {}

    /** Cancellable events support setCancelled() / isCancelled() */
    public static abstract class CancellableEvent extends Event {
        private boolean cancelled = false;
        public boolean isCancelled() { return cancelled; }
        public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    }
}
