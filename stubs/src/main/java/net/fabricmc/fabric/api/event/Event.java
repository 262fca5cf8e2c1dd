// Stand-in for Fabric API's Event: keeps the listeners; the invoker calls them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    /** @param invokerFactory builds one listener that calls every listener of the list */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invokerFactory = invokerFactory;
    }

    /** Adds a listener. */
    public void register(T listener) {
        listeners.add(listener);
    }

    /** The listener the host calls to reach every registered one. */
    public T invoker() {
        return invokerFactory.apply(listeners);
    }
}
