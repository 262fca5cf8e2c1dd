/*
 * Checks two dispatch paths: SoulCoreAPI's plain listener registry for SoulEvent types, and the
 * EventBus for Event types with priorities and cancellation. Each test records listener calls in a
 * list and compares their order. A throwing listener sits among the others to show that one
 * failure does not stop the rest. Listeners are keyed by event class and stay registered after a
 * test ends, so tests that need a clean slate declare a local event class.
 */
package com.belvelio.soulcore;

import com.belvelio.soulcore.api.SoulCoreAPI;
import com.belvelio.soulcore.event.EventBus;
import com.belvelio.soulcore.event.EventBus.Priority;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** SoulCoreAPI's simple events and the EventBus. */
class EventsTest {

    static class BaseSoulEvent implements SoulCoreAPI.SoulEvent {}
    static final class HitEvent extends BaseSoulEvent {}

    static class Damage extends EventBus.CancellableEvent {}
    static final class FireDamage extends Damage {}

    @Test
    void simpleEventsReachExactClassFirstThenSupertypes() {
        List<String> seen = new ArrayList<>();
        SoulCoreAPI.registerListener(BaseSoulEvent.class, e -> seen.add("base"));
        // This listener is registered before the "hit" listener, yet "hit" is still recorded, so
        // the exception is contained per listener.
        SoulCoreAPI.registerListener(HitEvent.class, e -> { throw new IllegalStateException("listener fails"); });
        SoulCoreAPI.registerListener(HitEvent.class, e -> seen.add("hit"));

        SoulCoreAPI.postEvent(new HitEvent());
        // "hit" comes first although the base listener was registered earlier, so the exact class
        // runs before its supertype whatever the registration order.
        assertEquals(List.of("hit", "base"), seen);
        // A plain BaseSoulEvent reaches only its own listener, never those of the HitEvent
        // subtype.
        SoulCoreAPI.postEvent(new BaseSoulEvent());
        assertEquals(List.of("hit", "base", "base"), seen);
    }

    @Test
    void busOrdersByPriorityWithinAClassAndTheClassBeforeItsSupertypes() {
        List<String> seen = new ArrayList<>();
        EventBus bus = EventBus.get();
        // The HIGHEST priority still runs last, because all of the event's own class is handled,
        // by priority, before any supertype.
        bus.register(Damage.class, e -> seen.add("damage-highest"), Priority.HIGHEST);
        bus.register(FireDamage.class, e -> seen.add("fire-low"), Priority.LOW);
        bus.register(FireDamage.class, e -> { throw new IllegalStateException("listener fails"); });
        bus.register(FireDamage.class, e -> seen.add("fire-high"), Priority.HIGH);

        FireDamage event = new FireDamage();
        assertSame(event, bus.post(event));
        assertEquals(List.of("fire-high", "fire-low", "damage-highest"), seen);
    }

    @Test
    void cancelledEventsSkipListenersThatDoNotIgnoreThem() {
        class Hurt extends EventBus.CancellableEvent {}
        List<String> seen = new ArrayList<>();
        EventBus bus = EventBus.get();
        // The HIGH listener runs first and cancels. The default-priority "normal" listener is then
        // skipped, while the LOW listener registered with true still runs.
        bus.register(Hurt.class, e -> { seen.add("high"); e.setCancelled(true); }, Priority.HIGH);
        bus.register(Hurt.class, e -> seen.add("normal"));
        bus.register(Hurt.class, e -> seen.add("ignoring"), Priority.LOW, true);
        bus.post(new Hurt());
        assertEquals(List.of("high", "ignoring"), seen);

        seen.clear();
        // The event is cancelled before posting, so HIGH is skipped too. "monitor" runs without
        // the ignore flag and ahead of LOW, so MONITOR sees cancelled events.
        bus.register(Hurt.class, e -> seen.add("monitor"), Priority.MONITOR);
        Hurt cancelled = new Hurt();
        cancelled.setCancelled(true);
        bus.post(cancelled);
        assertEquals(List.of("monitor", "ignoring"), seen);
    }

    @Test
    void unregisterRemovesOnlyThatRegistration() {
        class Ping extends EventBus.Event {}
        List<String> seen = new ArrayList<>();
        // The same lambda is registered twice, which gives two separate registrations.
        EventBus.EventListener<Ping> listener = e -> seen.add("ping");
        EventBus.Registration first = EventBus.get().register(Ping.class, listener);
        EventBus.Registration second = EventBus.get().register(Ping.class, listener);
        first.unregister();
        // A second unregister of the same registration has no effect, since the other registration
        // still fires once.
        first.unregister();
        EventBus.get().post(new Ping());
        assertEquals(List.of("ping"), seen);
        second.unregister();
        EventBus.get().post(new Ping());
        assertEquals(List.of("ping"), seen);
    }
}
