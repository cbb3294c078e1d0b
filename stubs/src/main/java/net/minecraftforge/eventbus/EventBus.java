// Stand-in for Forge EventBus's EventBus: a working event bus (annotated listeners on classes and instances,
// addListener with the event type read from the listener, generic filters, priorities, cancelling).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IGenericEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;           // null: read from the first events the consumer accepts
        final Type genericFilter;      // null: any
        final Consumer<Event> target;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Type genericFilter, Consumer<Event> target) {
            this.owner = owner;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.genericFilter = genericFilter;
            this.target = target;
        }
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event argument");
                m.setAccessible(true);
                Object self = statics ? null : target;
                Type generic = null;
                Type p = m.getGenericParameterTypes()[0];
                if (p instanceof ParameterizedType pt && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    Type arg = pt.getActualTypeArguments()[0];
                    if (arg instanceof ParameterizedType ap) arg = ap.getRawType();
                    if (!(arg instanceof WildcardType)) generic = arg;
                }
                add(new Listener(target, sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], generic, e -> {
                    try {
                        m.invoke(self, e);
                    } catch (InvocationTargetException ex) {
                        throw sneaky(ex.getCause());
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneaky(Throwable t) throws X {
        throw (X) t;
    }

    private void add(Listener l) {
        listeners.add(l);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // The event type is not read from the consumer when it is added, unlike Forge, which
        // resolves it at this point. Here post finds the type by trial, so the first event of each
        // class that the consumer accepts is both the probe and a real delivery.
        add(new Listener(consumer, priority, receiveCancelled, null, null, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(consumer, priority, receiveCancelled, eventType, null, (Consumer<Event>) consumer));
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        addGenericListener(genericClassFilter, EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, EventPriority priority, Consumer<T> consumer) {
        add(new Listener(consumer, priority, false, null, genericClassFilter, (Consumer<Event>) (Consumer<?>) consumer));
    }

    @Override
    public void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparing(l -> l.priority));
        for (Listener l : ordered) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.genericFilter != null && !(event instanceof IGenericEvent<?> g && l.genericFilter.equals(g.getGenericType()))) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            event.setPhase(l.priority);
            if (l.type != null) {
                l.target.accept(event);
                continue;
            }
            // Each event class is probed once per untyped listener. A normal return records TRUE.
            // A ClassCastException judged to come from the consumer's own cast records FALSE.
            // Later posts of that class follow the record without probing again.
            Boolean known = l.accepts.get(event.getClass());
            if (known == Boolean.FALSE) continue;
            if (known == null) {
                try {
                    l.target.accept(event);
                    l.accepts.put(event.getClass(), true);
                } catch (ClassCastException ex) {
                    // A consumer whose event type is not given casts its argument before any of its own code runs:
                    // a cast failing right at this call means the consumer listens for another event type. (A cast
                    // that the JIT has made fast throws the VM's one shared exception, without message; its stack
                    // is empty unless something set one on it since, so it is known by the missing message.)
                    StackTraceElement[] st = ex.getStackTrace();
                    if (st.length == 0 || ex.getMessage() == null || st[0].getClassName().equals(EventBus.class.getName())) {
                        l.accepts.put(event.getClass(), false);
                    } else {
                        throw ex;
                    }
                }
                continue;
            }
            l.target.accept(event);
        }
        return event.isCanceled();
    }
}
