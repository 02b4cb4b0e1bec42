// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraft.network.datasync;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.entity.Entity;

public class EntityDataManager {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<DataParameter<?>, Object> values = new HashMap<DataParameter<?>, Object>();

    public EntityDataManager(Entity entity) {
        this.entity = entity;
    }

    public static <T> DataParameter<T> func_187226_a(Class<? extends Entity> owner, DataSerializer<T> serializer) {
        if (owner == null || serializer == null) {
            throw new IllegalArgumentException("Data parameter needs an entity class and a serializer");
        }
        // One counter spans all classes and has no cap, while 1.12.2 counts ids per class
        // hierarchy and caps them at 254.
        return new DataParameter<T>(NEXT_ID.getAndIncrement(), serializer);
    }

    public synchronized <T> void func_187214_a(DataParameter<T> key, T value) {
        if (values.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate " + key + " on " + entity.getClass().getName());
        }
        values.put(key, key.serializer.type.cast(value));
    }

    public synchronized <T> T func_187225_a(DataParameter<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException(key + " is not registered on " + entity.getClass().getName());
        }
        return key.serializer.type.cast(values.get(key));
    }

    public synchronized <T> void func_187227_b(DataParameter<T> key, T value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException(key + " is not registered on " + entity.getClass().getName());
        }
        // 1.12.2 also marks the entry dirty and notifies the entity when the value changes.
        values.put(key, key.serializer.type.cast(value));
    }
}
