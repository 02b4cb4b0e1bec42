// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final Map<Object, Boolean> registered = Collections.synchronizedMap(new IdentityHashMap<Object, Boolean>());

    // A Class registers its static @SubscribeEvent methods, an instance its instance ones.
    public void register(Object target) {
        if (target == null || registered.put(target, Boolean.TRUE) != null) {
            return;
        }
        boolean statics = target instanceof Class;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        Method[] methods = type.getMethods();
        // Within one target, handlers here run in method-name order and no priority is read, while
        // Forge orders all handlers by their EventPriority.
        Arrays.sort(methods, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                int byName = a.getName().compareTo(b.getName());
                return byName != 0 ? byName : a.toGenericString().compareTo(b.toGenericString());
            }
        });
        List<Listener> found = new ArrayList<Listener>();
        for (Method method : methods) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event parameter");
            }
            method.setAccessible(true);
            found.add(new Listener(statics ? null : target, method, params[0], method.getGenericParameterTypes()[0]));
        }
        listeners.addAll(found);
    }

    // Returns true when the event ended cancelled; a cancelled event reaches no later handler.
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            // This stub stops at the first cancellation, so no later handler sees a cancelled
            // event; Forge still delivers it to handlers marked receiveCanceled.
            if (event.isCanceled()) {
                break;
            }
            if (listener.accepts(event)) {
                listener.invoke(event);
            }
        }
        return event.isCanceled();
    }

    private static final class Listener {
        private final Object owner;
        private final Method method;
        private final Class<?> eventType;
        private final Type genericFilter;

        Listener(Object owner, Method method, Class<?> eventType, Type paramType) {
            this.owner = owner;
            this.method = method;
            this.eventType = eventType;
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(eventType) && paramType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) paramType).getActualTypeArguments();
                if (args.length == 1) {
                    filter = args[0] instanceof ParameterizedType ? ((ParameterizedType) args[0]).getRawType() : args[0];
                    if (!(filter instanceof Class)) {
                        filter = null;
                    }
                }
            }
            this.genericFilter = filter;
        }

        boolean accepts(Event event) {
            if (!eventType.isInstance(event)) {
                return false;
            }
            return genericFilter == null || genericFilter.equals(((GenericEvent<?>) event).getGenericType());
        }

        void invoke(Event event) {
            try {
                method.invoke(owner, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException("Event handler " + method + " failed", cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot call event handler " + method, e);
            }
        }
    }
}
