// Stand-in for Fabric's event: listeners in order; the first answer but null or true wins.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Proxy;
import java.util.*;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Class<T> type) {
        // One combining rule for all events; Fabric gives each event its own invoker.
        invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (T listener : listeners) {
                Object answer = method.invoke(listener, args);
                if (answer != null && !answer.equals(true)) return answer;
            }
            return method.getReturnType() == boolean.class ? true : null;
        }));
    }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }
}
