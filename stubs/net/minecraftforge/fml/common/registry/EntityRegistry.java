// Stand-in for Minecraft 1.12.2 / Forge, not the game's code: written from BrisaLio's calls.
package net.minecraftforge.fml.common.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public class EntityRegistry {
    private static final Map<ResourceLocation, Class<? extends Entity>> CLASSES = new HashMap<ResourceLocation, Class<? extends Entity>>();
    private static final Map<Class<? extends Entity>, ResourceLocation> NAMES = new HashMap<Class<? extends Entity>, ResourceLocation>();

    public static synchronized void registerModEntity(ResourceLocation registryName, Class<? extends Entity> entityClass, String entityName,
            int id, Object mod, int trackingRange, int updateFrequency, boolean sendsVelocityUpdates) {
        Class<? extends Entity> old = CLASSES.get(registryName);
        if (old != null && old != entityClass) {
            throw new IllegalArgumentException("Entity " + registryName + " is already registered for " + old.getName());
        }
        CLASSES.put(registryName, entityClass);
        NAMES.put(entityClass, registryName);
    }

    // Registry name of a mod entity class, or null if it was not registered here.
    public static synchronized ResourceLocation getEntityName(Class<? extends Entity> entityClass) {
        return NAMES.get(entityClass);
    }
}
